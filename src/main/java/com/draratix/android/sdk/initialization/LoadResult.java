/*
 * Outcome of a core JS load request: CoreUrlLoaded gives the script URL and an integer version,
 * PlacementLoaded gives placement JSON, and LoadFailed and LoadNotStarted expose no fields.
 */
package com.draratix.android.sdk.initialization;

import kotlin.jvm.internal.Intrinsics;

public abstract class LoadResult {
  public static final class CoreUrlLoaded extends LoadResult {
    public final String coreJSURL;
    public final int version;

    public CoreUrlLoaded(String coreJSURL, int version) {
      super(0);
      Intrinsics.checkNotNullParameter(coreJSURL, "coreJSURL");
      this.coreJSURL = coreJSURL;
      this.version = version;
    }
  }

  public static final class LoadFailed extends LoadResult {
    /**
     * The error text must be non-null, yet the object keeps no field for it.
     */
    public LoadFailed(String error) {
      super(0);
      Intrinsics.checkNotNullParameter(error, "error");
    }
  }

  public static final class LoadNotStarted extends LoadResult {
    /**
     * Shared instance for the not-started case, which holds no state.
     */
    public static final LoadNotStarted instance = new LoadNotStarted();

    public LoadNotStarted() {
      super(0);
    }
  }

  public static final class PlacementLoaded extends LoadResult {
    public final String placementJSON;

    public PlacementLoaded(String placementJSON) {
      super(0);
      Intrinsics.checkNotNullParameter(placementJSON, "placementJSON");
      this.placementJSON = placementJSON;
    }
  }

  public LoadResult() {
  }

  /**
   * The marker is ignored; each nested subclass passes 0.
   */
  public LoadResult(int marker) {
    this();
  }
}
