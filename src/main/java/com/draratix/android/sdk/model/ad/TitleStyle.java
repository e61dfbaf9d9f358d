package com.draratix.android.sdk.model.ad;

/**
 * A title with its colour (e.g. "#282828") and its text size in sp.
 */
public final class TitleStyle {
    public final String title;
    public final String titleColor;
    public final int titleSize;

    public TitleStyle(String title, String titleColor, int titleSize) {
        a.f.b.m.d(title, "title");
        a.f.b.m.d(titleColor, "titleColor");
        this.title = title;
        this.titleColor = titleColor;
        this.titleSize = titleSize;
    }
}
