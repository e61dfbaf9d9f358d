package com.draratix.android.sdk.model.ad;

import com.draratix.android.sdk.footer.Footer;
import com.draratix.android.sdk.header.WebTrafficHeader;
import kotlin.jvm.internal.Intrinsics;

/**
 * An AdContent with Web Traffic Header and Footer added
 */
public final class AdWithTrafficHeader implements AdContent {

    /**
     * The WebTrafficHeader which will be shown on the Ad
     */
    public final WebTrafficHeader webTrafficHeader;

    /**
     * The Footer which will be shown on the Ad
     */
    public final Footer footer;

    /**
     * The Ad Content
     */
    public final AdContent ad;

    /**
     * Takes an AdImpl but stores it as AdContent; only header and footer are added, while id,
     * type, orientation and catalog frame URL all come from the wrapped ad.
     */
    public AdWithTrafficHeader(AdImpl ad,
                               WebTrafficHeader webTrafficHeader,
                               Footer footer) {
        Intrinsics.checkNotNullParameter(ad, "ad");
        Intrinsics.checkNotNullParameter(webTrafficHeader, "webTrafficHeader");
        Intrinsics.checkNotNullParameter(footer, "footer");
        this.webTrafficHeader = webTrafficHeader;
        this.footer = footer;
        this.ad = ad;
    }

    @Override
    public final String getId() {
        return ad.getId();
    }

    @Override
    public final String getType() {
        return ad.getType();
    }

    @Override
    public final Orientation getAllowedOrientation() {
        return ad.getAllowedOrientation();
    }

    @Override
    public final String getCatalogFrameUrl() {
        return ad.getCatalogFrameUrl();
    }
}
