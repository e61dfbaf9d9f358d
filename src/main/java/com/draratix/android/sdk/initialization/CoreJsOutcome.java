/*
 * Models the three outcomes of fetching the core JS: Loaded with its controller, Failed, or
 * Unavailable.
 */
package com.draratix.android.sdk.initialization;

import kotlin.jvm.internal.Intrinsics;

import com.draratix.android.sdk.core.DraraTixController;

/** A result from [CoreJsDownloader]. */
public abstract class CoreJsOutcome {
  /**
   * The only case that carries data; its controller must be non-null.
   */
  public static final class Loaded extends CoreJsOutcome {
    public final DraraTixController draraTixController;

    public Loaded(DraraTixController draraTixController) {
      super(0);
      Intrinsics.checkNotNullParameter(draraTixController, "draraTixController");
      this.draraTixController = draraTixController;
    }
  }

  public static final class Failed extends CoreJsOutcome {
    /**
     * Failed and Unavailable hold no state, so code can share these instances, though their
     * constructors stay public.
     */
    public static final Failed instance = new Failed();

    public Failed() {
      super(0);
    }
  }

  public static final class Unavailable extends CoreJsOutcome {
    public static final Unavailable instance = new Unavailable();

    public Unavailable() {
      super(0);
    }
  }

  public CoreJsOutcome() {
  }

  /**
   * The argument is ignored; this just runs the no-argument constructor.
   */
  public CoreJsOutcome(int marker) {
    this();
  }
}
