/*
 * Receives a dialog view's events: button clicks by name, shown and dismissed.
 */
package com.draratix.android.sdk.alertdialog;

public interface AlertPresenter {
  void onButtonClicked(String name);

  void onDialogDismissed();

  void onDialogShown();
}
