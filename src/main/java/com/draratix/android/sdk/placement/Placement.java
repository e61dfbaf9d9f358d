/*
 * Placement carries out the Ad calls by passing its name to a delegate, except when its type is
 * INVALID; then no delegate call is made and the outcome is reported only through the listener. An
 * invalid load reports onAdNotAvailable. An invalid show reports onAdStarted, then
 * onAdDisplayError with PLACEMENT_DOES_NOT_EXIST, then onAdClosed with didShow false, in that
 * order. isAvailable asks the delegate whatever the type. Because type and delegate are mutable
 * public fields, the same object can switch between valid and invalid after it is created.
 */
package com.draratix.android.sdk.placement;

import kotlin.jvm.internal.Intrinsics;
import com.draratix.android.sdk.core.AdErrorType;
import com.draratix.android.sdk.utility.Logger;

/**
 * Internal SDK class. You should use the [Ad] interface.
 */
public final class Placement implements Ad {
    /**
     * Receives every load, show and availability query; the constructor rejects null, but this
     * public field can be reassigned later.
     */
    public PlacementDelegate delegate;
    public final String name;
    public PlacementType type;

    /**
     * Delegate object to the parent controller.
     */
    public interface PlacementDelegate {
        void showPlacement(String placementName);

        void loadPlacement(String placementName);

        boolean isPlacementAvailable(String placementName);
    }

    public AdListener listener;

    @Override
    public final Ad setListener(AdListener adListener) {
        this.listener = adListener;
        return this;
    }

    @Override
    public final void load() {
        if (this.type != PlacementType.INVALID) {
            this.delegate.loadPlacement(this.name);
            return;
        }
        Logger.e("loadAd was called on an invalid placement!");
        AdListener adListener = this.listener;
        if (adListener != null) {
            adListener.onAdNotAvailable(this);
        }
    }

    @Override
    public final boolean isAvailable() {
        // Unlike load and show, this does not check type, so an INVALID placement still asks the
        // delegate.
        return this.delegate.isPlacementAvailable(this.name);
    }

    @Override
    public final void show() {
        if (this.type != PlacementType.INVALID) {
            this.delegate.showPlacement(this.name);
            return;
        }
        Logger.e("showAd called on an invalid placement!");
        AdListener startListener = this.listener;
        if (startListener != null) {
            startListener.onAdStarted(this);
        }
        AdListener errorListener = this.listener;
        if (errorListener != null) {
            errorListener.onAdDisplayError(this, AdErrorType.PLACEMENT_DOES_NOT_EXIST);
        }
        AdListener closeListener = this.listener;
        if (closeListener != null) {
            closeListener.onAdClosed(this, false);
        }
    }

    public Placement(PlacementDelegate placementDelegate, PlacementType placementType, String name) {
        Intrinsics.checkNotNullParameter(placementDelegate, "placementDelegate");
        Intrinsics.checkNotNullParameter(placementType, "type");
        Intrinsics.checkNotNullParameter(name, "name");
        this.delegate = placementDelegate;
        this.type = placementType;
        this.name = name;
    }

    @Override
    public final String getName() {
        return this.name;
    }

    public final void setType(PlacementType placementType) {
        Intrinsics.checkNotNullParameter(placementType, "<set-?>");
        this.type = placementType;
    }
}
