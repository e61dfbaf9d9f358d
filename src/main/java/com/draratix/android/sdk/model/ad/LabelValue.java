package com.draratix.android.sdk.model.ad;

/**
 * Label Values
 */
public final class LabelValue {
    /**
     * Pairs a label with its value; neither changes after construction.
     */
    public final String label;
    public final String value;

    public LabelValue(String label, String value) {
        a.f.b.m.d(label, "label");
        a.f.b.m.d(value, "value");
        this.label = label;
        this.value = value;
    }
}
