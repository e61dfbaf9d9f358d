/*
 * Reports network availability to listeners while watching every network that matches a default
 * NetworkRequest, not only the default network. Several networks can be up at once, so the monitor
 * keeps the set of currently available networks and signals loss only when that set empties. The
 * system callback is registered when the first listener is added and unregistered once the last
 * listener is removed.
 */
package com.draratix.android.sdk.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import com.draratix.android.sdk.activity.DraraTixBaseViewController
import com.draratix.android.sdk.utility.Logger
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Callback for observing network events for [DraraTixBaseViewController]
 */
internal class NetworkCallbackMonitor(
    private val context: Context
) : ConnectivityManager.NetworkCallback(), NetworkMonitor {

    private val listeners: MutableSet<NetworkAvailabilityListener> = CopyOnWriteArraySet()
    /**
     * Holds networks reported available and not yet lost; for example, with Wi-Fi and cellular
     * both up, losing Wi-Fi leaves cellular here, so onLost returns without notifying anyone.
     */
    private val availableNetworks: MutableSet<Network> = CopyOnWriteArraySet()

    override fun addListener(listener: DraraTixBaseViewController) {
        listeners.add(listener)

        // Registers only when this add leaves exactly one listener, so later listeners share the
        // existing registration.
        if (listeners.size == 1) {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            cm.registerNetworkCallback(
                NetworkRequest.Builder().build(), this
            )
        }
    }

    /**
     * Every listener hears of a network whenever any network matching the default request
     * becomes available.
     */
    override fun onAvailable(network: Network) {
        availableNetworks.add(network)
        listeners.forEach {
            it.setNetworkAvailable(true)
        }
    }

    /**
     * Listeners are told the network is lost only once no network is left.
     */
    override fun onLost(network: Network) {
        availableNetworks.remove(network)
        if (availableNetworks.isNotEmpty()) return
        listeners.forEach {
            it.setNetworkAvailable(false)
        }
    }

    override fun removeListener(listener: NetworkAvailabilityListener) {
        // Unregisters only when a listener was actually removed and none remain; an
        // IllegalStateException is logged and not rethrown.
        if (listeners.remove(listener) && listeners.isEmpty()) {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            try {
                cm.unregisterNetworkCallback(this)
            } catch (e: IllegalStateException) {
                Logger.d("Exception caught de-registering the network monitor")
            }
        }
    }
}
