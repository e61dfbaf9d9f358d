/*
 * Holds one offer's fields as immutable public values and answers the AdContent getters from them;
 * the user agent is reachable only through its field, since no getter returns it.
 */
package com.draratix.android.sdk.model.ad;

import kotlin.jvm.internal.Intrinsics;

/**
 * The plain offer parsed from the offer JSON.
 */
public final class AdImpl implements AdContent {
    public final String id;
    public final String type;
    public final String catalogFrameUrl;
    public final Orientation allowedOrientation;

    /**
     * The user agent the offer asks for, or null for the web view's own.
     */
    public final String userAgent;

    /**
     * Every argument except userAgent goes through Intrinsics.checkNotNullParameter, which throws
     * on null, so userAgent is the only field that can be null afterwards.
     */
    public AdImpl(String id, String type, String catalogFrameUrl, Orientation allowedOrientation, String userAgent) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(catalogFrameUrl, "catalogFrameUrl");
        Intrinsics.checkNotNullParameter(allowedOrientation, "allowedOrientation");
        this.id = id;
        this.type = type;
        this.catalogFrameUrl = catalogFrameUrl;
        this.allowedOrientation = allowedOrientation;
        this.userAgent = userAgent;
    }

    /**
     * The getters return the fields unchanged; PreloadAd forwards its own getters to these.
     */
    @Override
    public final String getId() {
        return id;
    }

    @Override
    public final String getType() {
        return type;
    }

    @Override
    public final Orientation getAllowedOrientation() {
        return allowedOrientation;
    }

    @Override
    public final String getCatalogFrameUrl() {
        return catalogFrameUrl;
    }
}
