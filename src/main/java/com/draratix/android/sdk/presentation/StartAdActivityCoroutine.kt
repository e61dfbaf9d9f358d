package com.draratix.android.sdk.presentation

/**
 * Coroutine body run when the ad activity is started; it calls the controller with `false`.
 */
internal class StartAdActivityCoroutine(private val controller: DefaultPresentationController){

    /**
     * Runs the coroutine
     */
    suspend fun run() {
        // Always passes false, since run takes no input that could change it.
        controller.onAdDismissed(false)
    }
}
