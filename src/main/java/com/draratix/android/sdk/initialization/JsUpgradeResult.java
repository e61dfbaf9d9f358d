/*
 * Outcome of upgrading the core JavaScript: Upgraded carries the new script text, which must be
 * non-null, while UpgradeFailed exposes no data.
 */
package com.draratix.android.sdk.initialization;

import kotlin.jvm.internal.Intrinsics;

public abstract class JsUpgradeResult {
  public static final class Upgraded extends JsUpgradeResult {
    public final String newCoreJS;

    public Upgraded(String newCoreJS) {
      super(0);
      Intrinsics.checkNotNullParameter(newCoreJS, "newCoreJS");
      this.newCoreJS = newCoreJS;
    }
  }

  public static final class UpgradeFailed extends JsUpgradeResult {
    public UpgradeFailed() {
      super(0);
      String error = "Error upgrading javascript with unsuccessful network response.";
      Intrinsics.checkNotNullParameter(error, "error");
    }
  }

  public JsUpgradeResult() {
  }

  /**
   * Ignores its argument and runs the no-argument constructor, as each subclass's super(0) call
   * does.
   */
  public JsUpgradeResult(int marker) {
    this();
  }
}
