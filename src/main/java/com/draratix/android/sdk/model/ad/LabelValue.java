/*
 * Immutable pair of non-null label and value strings, held as the entries of RequiredInfoValues.
 */
package com.draratix.android.sdk.model.ad;

import kotlin.jvm.internal.Intrinsics;

/**
 * Label Values
 */
public final class LabelValue {
    public final String label;
    public final String value;

    public LabelValue(String label, String value) {
        Intrinsics.checkNotNullParameter(label, "label");
        Intrinsics.checkNotNullParameter(value, "value");
        this.label = label;
        this.value = value;
    }
}
