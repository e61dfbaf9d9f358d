/*
 * Kotlin one-argument function that maps a day-of-week number to a two-letter code, from 0 for
 * Sunday through 6 for Saturday. Any other value throws IllegalArgumentException.
 */
package com.draratix.android.sdk.calendar;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class DayOfWeekFormatter
extends Lambda
implements Function1 {
    public final CalendarEvents calendar;

    public DayOfWeekFormatter(CalendarEvents calendar) {
        super(1);
        this.calendar = calendar;
    }

    @Override
    public final Object invoke(Object value) {
        // A non-Number argument fails this cast with ClassCastException before any range check
        // runs.
        short s = ((Number)value).shortValue();
        switch (s) {
            case 0: return "SU";
            case 1: return "MO";
            case 2: return "TU";
            case 3: return "WE";
            case 4: return "TH";
            case 5: return "FR";
            case 6: return "SA";
        }
        throw new IllegalArgumentException("invalid day of the week: " + s);
    }
}
