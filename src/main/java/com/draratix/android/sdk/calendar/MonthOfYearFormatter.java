/*
 * Kotlin one-argument function that returns a month number as a decimal string and throws
 * IllegalArgumentException when it is 0 or greater than 12; for example, 7 yields "7" and 13
 * throws.
 */
package com.draratix.android.sdk.calendar;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class MonthOfYearFormatter
extends Lambda
implements Function1 {
    public final CalendarEvents calendar;

    public MonthOfYearFormatter(CalendarEvents calendar) {
        super(1);
        this.calendar = calendar;
    }

    @Override
    public final Object invoke(Object value) {
        short s = ((Number)value).shortValue();
        if (s == 0 || s > 12) throw new IllegalArgumentException("invalid month of the year: " + s);
        return String.valueOf(s);
    }
}
