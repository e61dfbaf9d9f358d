package com.draratix.android.sdk.model.ad;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

/**
 * The required information together with its values
 */
public final class RequiredInfoValues implements InputInfo {

    /**
     * The underlying required information
     */
    public final InputInfo requiredInfo;

    /**
     * Values for the [requiredInfo]
     */
    public final List<LabelValue> values;

    /**
     * Title and name are read from requiredInfo on each call; the values list is stored as passed,
     * not copied, so later changes to it show here.
     */
    public RequiredInfoValues(BasicInputInfo requiredInfo, ArrayList<LabelValue> values) {
        Intrinsics.checkNotNullParameter(requiredInfo, "requiredInfo");
        Intrinsics.checkNotNullParameter(values, "values");
        this.requiredInfo = requiredInfo;
        this.values = values;
    }

    /**
     * Access the title for this required info
     */
    @Override
    public final String getTitle() {
        return requiredInfo.getTitle();
    }

    /**
     * Access the name of the required info
     */
    @Override
    public final String getName() {
        return requiredInfo.getName();
    }
}
