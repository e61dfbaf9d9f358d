/*
 * Kotlin one-argument function that checks a day-of-year number and returns it unchanged as a
 * decimal string; for example, 45 becomes "45" and -1 becomes "-1".
 */
package com.draratix.android.sdk.calendar;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class DayOfYearFormatter
extends Lambda
implements Function1 {
    public final CalendarEvents calendar;

    public DayOfYearFormatter(CalendarEvents calendar) {
        super(1);
        this.calendar = calendar;
    }

    @Override
    public final Object invoke(Object value) {
        // Any Number subtype is accepted, and shortValue truncates a fractional value, so 2.7 is
        // checked as 2.
        short s = ((Number)value).shortValue();
        // Accepts 1 to 366 and -366 to -1; 0 and anything beyond 366 either way throw.
        if (s == 0 || -366 > s || 366 < s) throw new IllegalArgumentException("invalid day of the year: " + s);
        return String.valueOf(s);
    }
}
