package com.draratix.android.sdk.alertdialog;

/**
 * An abstraction of the calls that can be made to a webview.
 */
public interface WebViewPresenter {
  /**
   * jsScript is run in the webview as given, so callers must pass complete script text.
   */
  void evaluateScript(String jsScript);
}
