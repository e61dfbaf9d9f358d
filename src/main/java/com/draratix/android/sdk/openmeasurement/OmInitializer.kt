/*
 * Fills the controller's omSdkJs with the Open Measurement script, read from a stored file named
 * after the URL's last path segment when that file exists, else fetched over the network. A
 * fetched body is written to that file for later loads, and a write failure is only logged. A
 * failed fetch leaves omSdkJs null.
 */
package com.draratix.android.sdk.openmeasurement

import com.draratix.android.sdk.network.NetworkResponse
import com.draratix.android.sdk.network.RequestConfig
import com.draratix.android.sdk.utility.Logger
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/**
 * Initializes Open Measurement for the given controller
 */
internal class OmInitializer(private val controller: DefaultOpenMeasurementController) {

    /**
     * Loads the OM SDK JS from the stored file, or downloads and stores it when there is none
     */
    suspend fun initialize() {
        val omSdkFullUrl = controller.omSdkUrl
        controller.omSdkJs = withContext(controller.ioDispatcher) {
            // A URL ending in "a/b/om.js" gives "om.js", so different URLs that share a last
            // segment read and write the same file.
            val assetName = omSdkFullUrl.substringAfterLast("/")

            withContext(controller.ioDispatcher,
                OpenFileCoroutine(controller.context, assetName, null) as suspend CoroutineScope.() -> File
            ).let { omSdkFile ->
                if (omSdkFile.exists()) {
                    omSdkFile.readText()
                } else {
                    controller.networkController.fetch(omSdkFullUrl, RequestConfig()).let {
                        when (it) {
                            is NetworkResponse.Success<String> -> it.body.also {
                                // Write the file
                                try {
                                    // Because of also, the fetched body is still returned even
                                    // when this write throws.
                                    withContext(controller.ioDispatcher,
                                        PutFileCoroutine(controller.context, assetName, it, null) as suspend CoroutineScope.() -> Unit
                                    )
                                } catch (e: Exception) {
                                    Logger.e("Unable to store Open Measurement JS")
                                }
                            }
                            else -> {
                                Logger.e("Error with network call to fetch OM SDK js library. $omSdkFullUrl")
                                null
                            }
                        }
                    }
                }
            }
        }
    }
}
