/*
 * Groups a title with its colour string and size; title and colour may not be null, while the size
 * is stored unchecked.
 */
package com.draratix.android.sdk.model.ad;

import kotlin.jvm.internal.Intrinsics;

/**
 * A title with its colour (e.g. "#282828") and its text size in sp.
 */
public final class TitleStyle {
    public final String title;
    public final String titleColor;
    public final int titleSize;

    public TitleStyle(String title, String titleColor, int titleSize) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(titleColor, "titleColor");
        this.title = title;
        this.titleColor = titleColor;
        this.titleSize = titleSize;
    }
}
