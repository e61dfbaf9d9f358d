package com.draratix.android.sdk.placement

import com.draratix.android.sdk.core.js.ScriptEngine
import com.draratix.android.sdk.utility.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import kotlin.coroutines.CoroutineContext

/**
 * Class used as reference for the SDK to control events and
 * states of the Placements that are being tracked by the SDK.
 */
class PlacementControllerImpl(private val jsEngine: ScriptEngine) : PlacementStorage,
CoroutineScope {
    private val scope = MainScope()

    /**
     * Helper property to override the coroutine context
     * and allow this implementation to dispatch coroutines
     * on it's own scope.
     */
    override val coroutineContext: CoroutineContext get() = scope.coroutineContext

    /**
     * Lookups go by name, not by set equality; every add is preceded by a name search, so each
     * name appears once. Insertion order is kept.
     */
    private val placements = LinkedHashSet<Placement>()

    // Exposes this controller to the javascript layer as HYPRPlacementListener.
    init {
        // Registered in init so the script layer can call the on* callbacks as soon as the
        // controller exists.
        jsEngine.setGlobal("HYPRPlacementListener", this)
    }

    /**
     * Returns the live set, not a copy, so callers see later merges.
     */
    override fun getPlacementNames(): LinkedHashSet<Placement> {
        return placements
    }

    override fun getPlacement(placementName: String): Placement {
        // Never returns null: an unknown name is tracked as an INVALID placement with a no-op
        // delegate. A later loadPlacement with that name upgrades this same instance.
        return placements.find { it.name == placementName } ?: Placement(
            NoOpPlacementDelegate(),
            PlacementType.INVALID,
            placementName
        ).apply {
            placements.add(this)
        }
    }

    /**
     * Parses the placements JSON array and merges the placements into
     * the placements tracked by the SDK.
     */
    @Throws(JSONException::class)
    override fun loadPlacement(placementsJsonString: String, placementDelegator: Placement.PlacementDelegate) {
        val placementsJson = JSONArray(placementsJsonString)
        val placements = mutableListOf<Placement>()
        for (i in 0 until placementsJson.length()) {
            val placement = placementsJson.getJSONObject(i).toString()


            // A non-object element makes this throw JSONException.
            val placementDto = JSONObject(placement)
            val id = placementDto.optLong("id")
            val type = placementDto.optString("type")
            val name = placementDto.optString("name")
            // Matched case-insensitively against enum names. A missing type reads as "" and
            // throws. Because merging happens only after the loop, one bad entry leaves the
            // tracked set untouched.
            val placementType = enumValues<PlacementType>().find {
                it.name.equals(type, ignoreCase = true)
            } ?: throw IllegalArgumentException("Invalid Placement Type.")

            placements.add(Placement(
                placementDelegator,
                placementType,
                name
            ))
        }

        // Update the already tracked placements or start tracking the new ones
        placements.filterNotNull().forEach {
            // The existing instance is updated in place so references already handed out stay
            // valid. Only type and delegate change.
            val firstOrNull = this.placements.find { p -> p.name == it.name }
            if (firstOrNull != null) {
                firstOrNull.type = it.type
                firstOrNull.delegate = placementDelegator
            } else {
                this.placements.add(it)
            }
        }
    }

    /**
     * Called when the javascript [HYPRPlacementController] failed to load an ad.
     *
     * Let's notify the listeners of this failure.
     *
     * @param error The reason of the failure
     */
    override fun onLoadAdFailure(placementName: String, error: String) {
        // Listener callbacks are dispatched through MainScope, so they run on the main thread
        // whatever thread the script called from.
        launch {
            Logger.d("onLoadAdFailure - $error")
            getPlacement(placementName).apply {
                this.listener?.onAdNotAvailable(this)
            }
        }
    }

    /**
     * Notifies the placement listener whether an ad is available.
     *
     * @param placementName The name of the placement that has been updated
     * @param isAvailable true if the placement is available
     */
    override fun onLoadAdSuccess(placementName: String, isAvailable: Boolean) {
        launch {
            val placement = getPlacement(placementName)
            if (isAvailable) {
                placement.listener?.onAdAvailable(placement)
            } else {
                placement.listener?.onAdNotAvailable(placement)
            }
        }
    }

    /**
     * Sends to the javascript layer the request to load an ad
     * for the given placementName.
     *
     * @param placementName The name of the Placement to load an ad for.
     */
    override fun loadAd(placementName: String) {
        // quote() escapes the name into a string literal, so quotes in a name cannot break the
        // script.
        jsEngine.evaluate("HYPRPlacementController.loadAd(" + JSONObject.quote(placementName) + ")")
    }

    override fun onAdCleared(placementName: String) {
        launch {
            Logger.d("onAdCleared - $placementName")
            // Only ensures the placement is tracked; no listener is notified.
            getPlacement(placementName)
        }
    }

    override fun onAdExpired(placementName: String) {
        launch {
            Logger.d("onAdExpired - $placementName")
            getPlacement(placementName)?.apply {
                listener?.onAdExpired(this@apply)
            }
        }
    }

    override fun isAdAvailable(placementName: String): Boolean {
        // The cast throws if the script returns anything other than a Boolean.
        return jsEngine.evaluateForResponse("HYPRPlacementController.isAdAvailable(" + JSONObject.quote(placementName) + ")") as Boolean
    }
}
