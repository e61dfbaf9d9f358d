/*
 * Tracks the device's default network for a set of availability listeners, turning
 * ConnectivityManager callbacks into setNetworkAvailable(true) or setNetworkAvailable(false) calls
 * on every registered listener. The system callback is registered when the first listener is added
 * and unregistered when the last one is removed, so the monitor holds a system registration only
 * while someone is listening.
 */
package com.draratix.android.sdk.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import com.draratix.android.sdk.activity.DraraTixBaseViewController
import com.draratix.android.sdk.utility.Logger
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Callback for observing default network events for [DraraTixBaseViewController]
 */
class DefaultNetworkMonitor (
    private val context: Context
) : ConnectivityManager.NetworkCallback(), NetworkMonitor {

    /**
     * A copy-on-write set lets the system callbacks iterate a snapshot while listeners are added
     * or removed from other threads.
     */
    private val listeners: MutableSet<NetworkAvailabilityListener> = CopyOnWriteArraySet()

    override fun addListener(listener: DraraTixBaseViewController) {
        listeners.add(listener)

        // Registers only when this add leaves exactly one listener, so later listeners share the
        // existing registration.
        if (listeners.size == 1) {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            cm.registerDefaultNetworkCallback(this)
        }
    }

    override fun onAvailable(network: Network) {
        listeners.forEach {
            it.setNetworkAvailable(true)
        }
    }

    override fun onLost(network: Network) {
        listeners.forEach {
            it.setNetworkAvailable(false)
        }
    }

    override fun removeListener(listener: NetworkAvailabilityListener) {
        // Unregisters only when this call actually removed a listener and left the set empty; an
        // IllegalStateException from the system is logged and not rethrown.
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
