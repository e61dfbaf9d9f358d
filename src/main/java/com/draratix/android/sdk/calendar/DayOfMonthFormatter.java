/*
 * Kotlin one-argument function that range-checks a day of the month and returns it as a decimal
 * string. It throws IllegalArgumentException for 0 or for a value outside the accepted range.
 */
package com.draratix.android.sdk.calendar;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class DayOfMonthFormatter
extends Lambda
implements Function1 {
    public final CalendarEvents calendar;

    public DayOfMonthFormatter(CalendarEvents calendar) {
        super(1);
        this.calendar = calendar;
    }

    @Override
    public final Object invoke(Object value) {
        short s = ((Number)value).shortValue();
        if (s == 0 || -31 >= s || 31 < s) throw new IllegalArgumentException("invalid day of the month: " + s);
        return String.valueOf(s);
    }
}
