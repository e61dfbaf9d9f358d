package com.draratix.android.sdk.core

import android.content.Context
import com.draratix.android.sdk.io.StreamUtils
import java.io.File

/**
 * Where the core script comes from: the base script shipped in the SDK's assets, or an upgraded
 * script downloaded from the ad server and kept in the app's files directory.
 */
class StorageHelper(private val context: Context) {

    private val upgradedCoreJsFile: File
        get() = File(context.filesDir, UPGRADED_CORE_JS_FILE)

    /** The base core script shipped with the SDK; an upgrade kept from before no longer runs. */
    fun readBaseCoreJs(): String {
        upgradedCoreJsFile.delete()
        return StreamUtils.readText(context.assets.open(BASE_CORE_JS_ASSET))
    }

    /** Keeps an upgraded core script; while it runs, a rollback to the base script is possible. */
    fun storeUpgradedCoreJs(coreJs: String) {
        upgradedCoreJsFile.writeText(coreJs)
    }

    /** True while an upgraded core script runs, so going back to the base one is a change. */
    fun canRollback(): Boolean = upgradedCoreJsFile.exists()

    companion object {
        const val BASE_CORE_JS_ASSET = "draratix_core.js"
        private const val UPGRADED_CORE_JS_FILE = "draratix_core_upgraded.js"
    }
}
