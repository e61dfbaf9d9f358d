package com.draratix.android.sdk.model.ad;

import com.draratix.android.sdk.footer.Footer;
import kotlin.jvm.internal.Intrinsics;

/**
 * The User Info Form
 */
public final class UserInfoForm {

    /**
     * The title of the user info form
     */
    public final String title;

    /**
     * The size of the title
     */
    public final int titleSize;

    /**
     * The colour of the title
     */
    public final String titleColor;

    /**
     * The Footer associated with the user info form
     */
    public final Footer footer;

    /**
     * Fields are final and set once here; UiComponentsParser supplies empty title, size 16 and
     * Footer.EMPTY when the JSON lacks them.
     */
    public UserInfoForm(String title, String titleColor, int titleSize, Footer footer) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(titleColor, "titleColor");
        Intrinsics.checkNotNullParameter(footer, "footer");
        this.title = title;
        this.titleSize = titleSize;
        this.titleColor = titleColor;
        this.footer = footer;
    }
}
