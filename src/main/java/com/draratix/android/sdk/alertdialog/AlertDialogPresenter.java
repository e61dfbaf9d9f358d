package com.draratix.android.sdk.alertdialog;

import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;

/**
 * Connects the alert dialog view to the webview and to the ad dialog listener.
 *
 * @param adDialogPresenter Alert dialog listener.
 * @param webViewPresenter An abstraction of the calls that can be made to a webview.
 * @param jsAlertDialogView Alert dialog view.
 */
public final class AlertDialogPresenter implements AlertPresenter {
  public final AlertDialogView alertDialogView;
  public final AdDialogPresenter adDialogPresenter;
  public final WebViewPresenter webViewPresenter;

  /**
   * Maps a button name to the Javascript that is evaluated when that button is clicked.
   */
  public final LinkedHashMap<String, String> buttonScripts = new LinkedHashMap<String, String>();

  public AlertDialogPresenter(
      AndroidAlertDialogView jsAlertDialogView,
      WebViewPresenter webViewPresenter,
      AdDialogPresenter adDialogPresenter) {
    Intrinsics.checkNotNullParameter(jsAlertDialogView, "jsAlertDialogView");
    Intrinsics.checkNotNullParameter(webViewPresenter, "webViewPresenter");
    Intrinsics.checkNotNullParameter(adDialogPresenter, "adDialogPresenter");

    this.alertDialogView = jsAlertDialogView;
    this.webViewPresenter = webViewPresenter;
    this.adDialogPresenter = adDialogPresenter;

    // Registering here means the view reports clicks and dismissals to this presenter from
    // construction on. The view keeps only the last presenter it was given.
    jsAlertDialogView.accept(this);
  }

  @Override
  public final void onButtonClicked(String name) {
    Intrinsics.checkNotNullParameter(name, "name");

    // Keys are the button texts exactly as shown. A text with no entry gives null.
    String script = this.buttonScripts.get(name);

    // Unknown names and empty scripts run nothing, so such buttons only close the dialog.
    if (script != null && script.length() > 0) {
      this.webViewPresenter.evaluateScript(script);
    }
  }

  @Override
  public final void onDialogDismissed() {
    // Forwarded for every dismissal, including those that follow a button click.
    this.adDialogPresenter.onAdDialogDismissed();
  }

  @Override
  public final void onDialogShown() {
    this.adDialogPresenter.onAdDialogShown();
  }
}
