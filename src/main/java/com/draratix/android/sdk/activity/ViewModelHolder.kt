/*
 * A single slot for each screen type. The fields are volatile, so a write from any thread is seen
 * by the activity that reads it in onCreate.
 */
package com.draratix.android.sdk.activity

/**
 * Hands the view model of the next presentation from DefaultPresentationController to the activity
 * it starts; an activity that finds its holder empty closes at once.
 */
object ViewModelHolder {
    @Volatile
    var offerViewModel: DraraTixBaseViewController? = null

    @Volatile
    var requiredInfoViewModel: RequiredInfoViewModel? = null

    @Volatile
    var noOffersViewModel: NoOffersViewModel? = null
}
