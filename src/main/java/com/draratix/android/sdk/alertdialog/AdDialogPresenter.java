package com.draratix.android.sdk.alertdialog;

/**
 * A listener for native alert dialog events.
 */
public interface AdDialogPresenter {
  /**
   * Reached after any dismissal of the native dialog, whether from a button or from dismiss().
   */
  void onAdDialogDismissed();

  void onAdDialogShown();
}
