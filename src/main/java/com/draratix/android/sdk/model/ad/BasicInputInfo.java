/*
 * Stores one required-information entry as a title, a name and a numeric type code;
 * InputInfo.parseInputInfo builds it and compares the code with TYPE_SINGLE_SELECT_SET to decide
 * whether options follow.
 */
package com.draratix.android.sdk.model.ad;

import kotlin.jvm.internal.Intrinsics;

/**
 * Required information with a title, a name and a type (the values of RequiredInfoTypeParser).
 */
public final class BasicInputInfo implements InputInfo {
    public static final int TYPE_DATE = 1;
    public static final int TYPE_SINGLE_SELECT_SET = 2;
    public static final int TYPE_NATURAL_NUMBER = 3;

    public final String title;
    public final String name;
    public final int type;

    /**
     * Title and name must not be null, but type is stored as given, so a code outside the three
     * constants is not rejected here.
     */
    public BasicInputInfo(String title, String name, int type) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(name, "name");
        this.title = title;
        this.name = name;
        this.type = type;
    }

    @Override
    public final String getTitle() {
        return title;
    }

    @Override
    public final String getName() {
        return name;
    }
}
