/*
 * Turns a JSON calendar event string into a map of Android calendar insert extras, then launches
 * the platform's insert-event activity with them. parseCalendarEvent reads the JSON into a
 * CalendarEvent with an optional repeat rule and checks the title and start. It converts times to
 * epoch milliseconds through parseDate and builds an RRULE-style recurrence string.
 * insertCalendarEvent copies the map into an ACTION_INSERT intent and starts it through
 * startActivitySafely. Parse errors surface as IllegalArgumentException, which insertCalendarEvent
 * turns into a logged false return.
 */
package com.draratix.android.sdk.calendar

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import com.draratix.android.sdk.api.data.CalendarEvent
import com.draratix.android.sdk.api.data.CalendarRepeatRule
import com.draratix.android.sdk.utility.Logger
import com.draratix.android.sdk.utility.JsonUtils
import com.draratix.android.sdk.utility.Result
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONException
import org.json.JSONObject

class CalendarEvents {
    /**
     * Returns a map keyed by the extra names that insertCalendarEvent copies into the intent: Long
     * for times, Int for availability and String otherwise. Bad JSON, a bad repeat rule, a missing
     * title or start, or a malformed date all throw IllegalArgumentException, so callers get
     * either a complete map or an exception.
     */
    @Throws(IOException::class)
    fun parseCalendarEvent(calEventString: String): HashMap<String, Any> {
        // Wrapping the parse in a Result lets JSON errors and repeat-rule failures reach the same
        // branch below; only JSONException is caught here.
        val rawCalEvent = try {
            val jsonObject = JSONObject(calEventString)

            val id = JsonUtils.getStringOrNull("id", jsonObject)
            // The title is read from the "description" key and the description from "summary";
            // start and end stay strings until parseDate converts them below.
            val title = JsonUtils.getStringOrNull("description", jsonObject)
            val location = JsonUtils.getStringOrNull("location", jsonObject)
            val description = JsonUtils.getStringOrNull("summary", jsonObject)
            val start = JsonUtils.getStringOrNull("start", jsonObject)
            val end = JsonUtils.getStringOrNull("end", jsonObject)
            val status = JsonUtils.getStringOrNull("status", jsonObject)
            val availability = JsonUtils.getStringOrNull("transparency", jsonObject)

            // With no "recurrence" key repeatRule is null, and the safe cast on the Success branch
            // turns that into a null rule, so no rrule is produced.
            val repeatRule = if (jsonObject.has("recurrence")) {
                CalendarRepeatRule.CalendarRepeatRuleParser.parseRule(JsonUtils.getStringOrNull("recurrence", jsonObject))
            } else null

            // A failed rule fails the whole event instead of just dropping the recurrence.
            if (repeatRule is Result.Failure) {
                Result.Failure("Exception parsing repeat rule.", 0, null)
            } else {
                val actualRepeatRule = (repeatRule as? Result.Success<CalendarRepeatRule>)?.value

                Result.Success(CalendarEvent(title, location, description, start, end, availability, actualRepeatRule))
            }
        } catch (e: JSONException) {
            Result.Failure("Exception parsing calendar event.", 0, e)
        }

        val retVal = HashMap<String, Any>()

        // A Failure is logged and rethrown as IllegalArgumentException, which insertCalendarEvent
        // reports as invalid params.
        val validEvent = when (rawCalEvent) {
            is Result.Failure -> {
                Logger.e("Unable to parse calendar event")
                throw IllegalArgumentException("Unable to parse calendar event")
            }
            is Result.Success -> {
                rawCalEvent.value
            }
        }

        val title = validEvent.title
        val start = validEvent.start

        // Title and start are the only required fields; every other field is added to the map only
        // when present.
        if (title == null || start == null) {
            throw IllegalArgumentException("missing description or start fields")
        }

        retVal["title"] = title

        // The start is stored as epoch milliseconds via Date.time, and zone-less strings are read
        // as UTC by parseDate.
        if (start.isNotEmpty()) {
            val startTime = parseDate(start)?.time
                    ?: throw IllegalArgumentException("calendar start time is malformed")

            retVal["beginTime"] = startTime
        } else {
            throw IllegalArgumentException("calendar start is null")
        }

        val end = validEvent.end
        // The end is optional, but an end that is present and non-empty and that no format accepts
        // fails the whole event instead of being skipped.
        if (!end.isNullOrEmpty()) {
            val endTime = parseDate(end)?.time
                    ?: throw IllegalArgumentException("calendar end time is malformed")

            retVal["endTime"] = endTime
        }

        val location = validEvent.location
        if (location != null) {
            retVal["eventLocation"] = location
        }

        val descr = validEvent.description
        if (descr != null) {
            retVal["description"] = descr
        }

        val avail = validEvent.availability
        if (avail != null) {
            // "transparent" maps to 1 and every other value maps to 0, matching the free (1) and
            // busy (0) availability values of CalendarContract.Events.
            retVal["availability"] = if (avail == "transparent") {
                1
            } else {
                0
            }
        }

        // Each part of the rule string ends in a semicolon, for example weekly with interval 2
        // gives "FREQ=WEEKLY;INTERVAL=2;BYDAY=...;" followed by an optional UNTIL part. With a
        // null frequency nothing is appended, but the rrule key is still stored.
        val rule = validEvent.rule
        if (rule != null) {
            val result = StringBuilder()

            // Frequency
            val freq = rule.frequency
            if (freq != null) {
                // Non-positive intervals become -1 and are left out: interval 3 writes
                // "INTERVAL=3;", while interval 0 writes no INTERVAL part.
                val interval = rule.interval.toInt().run { if (this > 0) this else -1 }

                when (freq) {
                    "daily" -> {
                        result.append("FREQ=DAILY;")
                        if (interval != -1){
                            result.append("INTERVAL=$interval;")
                        }
                    }
                    "weekly" -> {
                        result.append("FREQ=WEEKLY;")
                        if (interval != -1){
                            result.append("INTERVAL=$interval;")
                        }
                        // days in week
                        val daysInWeek = rule.daysInWeek
                        // A weekly rule needs at least one weekday, and an empty list throws. The
                        // short values go through DayOfWeekFormatter and are joined with commas.
                        if (daysInWeek.isNotEmpty()) {
                            if (daysInWeek.isEmpty()) {
                                throw IllegalArgumentException("must have at least 1 day of the week")
                            }
                            result.append("BYDAY=${daysInWeek.joinToString(separator = ",",
                                                                                transform = DayOfWeekFormatter(this) as (Short) -> CharSequence)};")
                        } else {
                            throw IllegalArgumentException("invalid daysInWeek")
                        }
                    }
                    "monthly" -> {
                        result.append("FREQ=MONTHLY;")
                        if (interval != -1){
                            result.append("INTERVAL=$interval;")
                        }
                        // day in month
                        val daysInMonth = rule.daysInMonth
                        // A monthly rule needs at least one day of the month, and an empty list
                        // throws, in the same way as the weekly case.
                        if (daysInMonth.isNotEmpty()) {
                            if (daysInMonth.isEmpty()) {
                                throw IllegalArgumentException("must have at least 1 day of the month")
                            }
                            result.append("BYMONTHDAY=${daysInMonth.joinToString(separator = ",",
                                                                                transform = DayOfMonthFormatter(this) as (Short) -> CharSequence)};")
                        } else {
                            throw IllegalArgumentException("invalid daysInMonth")
                        }
                    }
                    "yearly" -> {
                        result.append("FREQ=YEARLY;")
                        if (interval != -1){
                            result.append("INTERVAL=$interval;")
                        }
                        // day in year
                        val daysInYear = rule.daysInYear
                        // A yearly rule needs neither list; with both lists empty, only FREQ and
                        // any INTERVAL are written.
                        if (daysInYear.isNotEmpty()) {
                            if (daysInYear.isEmpty()) {
                                throw IllegalArgumentException("must have at least 1 day of the year")
                            }
                            result.append("BYYEARDAY=${daysInYear.joinToString(separator = ",",
                                                                                transform = DayOfYearFormatter(this) as (Short) -> CharSequence)};")
                        }

                        // month in year
                        val monthsInYear = rule.monthsInYear
                        if (monthsInYear.isNotEmpty()) {
                            if (monthsInYear.isEmpty()) {
                                throw IllegalArgumentException("must have at least 1 month of the year")
                            }
                            result.append("BYMONTH=${monthsInYear.joinToString(separator = ",",
                                                                                transform = MonthOfYearFormatter(this) as (Short) -> CharSequence)};")
                        }
                    }
                    else -> {
                        // An unknown frequency rejects the whole event instead of dropping the
                        // recurrence.
                        throw IllegalArgumentException("unsupported frequency: $freq")
                    }
                }
                // The expiry is parsed with the same formats and re-formatted as a UTC basic
                // timestamp (yyyyMMdd'T'HHmmss'Z'). An unparseable expiry, or a formatting
                // exception that is only logged, leaves dateString null and throws.
                val expires = rule.expires
                if (expires != null) {
                    val exTime = parseDate(expires)
                    var dateString: String? = null
                    try {
                        val dateFormat = SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US)
                        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
                        dateString = exTime?.let { dateFormat.format(it) }
                    } catch (ex: Exception) {
                        Logger.e(ex.message)
                    }
                    if (dateString != null) {
                        // end of rrule terminates with a semicolon, even if expires is the last item
                        result.append("UNTIL=$dateString;")
                    } else {
                        throw IllegalArgumentException("calendar recurrence expiration time is malformed")
                    }
                }
            }
            val finalRRule = result.toString()
            retVal["rrule"] = finalRRule
        }

        return retVal
    }

    /**
     * Returns true once the activity start call returns without throwing. Any failure is logged
     * with a reason and returns false, so no exception escapes to callers.
     */
    fun insertCalendarEvent(context: Context, calEventString: String): Boolean {
        var failureReason: String? = null
        try {
            val eventInfo = parseCalendarEvent(calEventString)

            // create android calendar intent:
            val intent = Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.item/event")

            // Values can only be Long (times), Int (availability) or String, so the String cast
            // covers the remaining keys. Choosing the putExtra overload by type keeps the times as
            // long extras.
            eventInfo.keys.forEach {
                val value = eventInfo[it]
                if (value is Long) {
                    intent.putExtra(it, value)
                } else if (value is Int) {
                    intent.putExtra(it, value)
                } else {
                    intent.putExtra(it, value as String)
                }

            }
            // The platform rejects starting an activity from a non-Activity context unless this
            // flag is set.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            // start the intent
            context.startActivitySafely(intent)

            return true
        } catch (e: ActivityNotFoundException) {
            // ActivityNotFoundException means no installed app handles the insert intent.
            failureReason = "Calendar app not installed."
        } catch (e: IllegalArgumentException) {
            failureReason = "Invalid params for calendar event."
        } catch (e: Exception) {
            // do nothing
        }

        // The catch-all path leaves failureReason null, so the generic message is logged.
        Logger.w(failureReason ?: "Error creating calendar event.")

        return false
    }

    companion object {
        // attempt to parse the passed in string with multiple formats
        @JvmStatic
        fun parseDate(date: String): Date? {
            // Returns the first successful parse in DATE_FORMATS order and logs the pattern that
            // matched, or returns null when none matches. Each attempt builds its own
            // SimpleDateFormat, so no formatter is shared between calls.
            var parsedDate: Date? = null

            DATE_FORMATS.forEach {
                try {
                    val dateFormat: SimpleDateFormat = SimpleDateFormat(it, Locale.US)

                    // calendar date format is always in UTC:
                    dateFormat.timeZone = TimeZone.getTimeZone("UTC")
                    // The UTC zone only applies to patterns without X or Z; for the others, the
                    // offset written in the string wins. parse(String) may stop before the end of
                    // the input, so a match does not mean every character was read.
                    parsedDate = dateFormat.parse(date)
                } catch (e: IllegalArgumentException) {
                    // do nothing, try the next format
                } catch (e: ParseException) {
                    // do nothing, try the next format
                }

                if (parsedDate != null) {
                    Logger.w("$date parsed with $it")
                    return parsedDate
                }
            }

            Logger.w("No parser for $date")

            return parsedDate
        }

        /**
         * Within each group, zoned patterns come before zone-less ones and longer times come
         * before shorter ones; because parse accepts a matching prefix, an earlier shorter pattern
         * would win on a longer string and ignore its extra fields. X reads ISO offsets including
         * a literal Z, while Z reads offsets such as -0800.
         */
        @JvmField
        val DATE_FORMATS = listOf(
            "yyyy-MM-dd'T'HH:mm:ss.SSSX",
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
            "yyyy-MM-dd'T'HH:mm:ssX",
            "yyyy-MM-dd'T'HH:mm:ssZ",
            "yyyy-MM-dd'T'HH:mmX",
            "yyyy-MM-dd'T'HH:mmZ",
            // ISO 8601 formats with no timezone, assumes UTC
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm",
            // yyyyMMdd formats
            "yyyyMMdd'T'HH:mm:ss.SSSX",
            "yyyyMMdd'T'HH:mm:ss.SSSZ",
            "yyyyMMdd'T'HH:mm:ssX",
            "yyyyMMdd'T'HH:mm:ssZ",
            "yyyyMMdd'T'HH:mmX",
            "yyyyMMdd'T'HH:mmZ",
            "yyyyMMdd'T'HH:mm:ss.SSS",
            "yyyyMMdd'T'HH:mm:ss",
            "yyyyMMdd'T'HH:mm",
            // formats without ':' delimeter in time
            "yyyy-MM-dd'T'HHmmss.SSSX",
            "yyyy-MM-dd'T'HHmmss.SSSZ",
            "yyyy-MM-dd'T'HHmmssX",
            "yyyy-MM-dd'T'HHmmssZ",
            "yyyy-MM-dd'T'HHmmX",
            "yyyy-MM-dd'T'HHmmZ",
            // ISO 8601 formats with no timezone, assumes UTC
            "yyyy-MM-dd'T'HHmmss.SSS",
            "yyyy-MM-dd'T'HHmmss",
            "yyyy-MM-dd'T'HHmm",
            // yyyyMMdd formats
            "yyyyMMdd'T'HHmmss.SSSX",
            "yyyyMMdd'T'HHmmss.SSSZ",
            "yyyyMMdd'T'HHmmssX",
            "yyyyMMdd'T'HHmmssZ",
            "yyyyMMdd'T'HHmmX",
            "yyyyMMdd'T'HHmmZ",
            "yyyyMMdd'T'HHmmss.SSS",
            "yyyyMMdd'T'HHmmss",
            "yyyyMMdd'T'HHmm"
        )

        /**
         * Logs a fixed debug line, returns without doing anything for a null intent, and passes
         * the intent and a package prefix to BrandSafetyUtils.detectAdClick. Only then does it
         * call startActivity, so ActivityNotFoundException still reaches insertCalendarEvent.
         */
        @JvmStatic
        fun Context.startActivitySafely(intent: Intent?) {
            com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) return
            BrandSafetyUtils.detectAdClick( intent, "com.draratix" )
            startActivity(intent)
        }
    }
}
