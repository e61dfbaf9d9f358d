/*
 * Holds a parsed recurrence, and the parser that turns recurrence JSON text into a Result: Success
 * with the rule, or Failure with a message and the cause. The BY lists are JSON integer arrays
 * narrowed to Short.
 */
package com.draratix.android.sdk.api.data

import com.draratix.android.sdk.utility.Result
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The recurrence of a [CalendarEvent]: a frequency ("daily", "weekly", "monthly", "yearly"), an
 * interval, an optional expiry date and the BY parts of the rule.
 */
data class CalendarRepeatRule(
    val frequency: String?,
    val interval: Short,
    val expires: String?,
    val daysInWeek: List<Short>,
    val daysInMonth: List<Short>,
    val daysInYear: List<Short>,
    val monthsInYear: List<Short>
) {
    object CalendarRepeatRuleParser {
        /**
         * Parses the JSON "recurrence" object. Missing keys give no frequency, interval 0 (no
         * INTERVAL part), no expiry and empty lists; text that is not a JSON object is a failure.
         */
        @JvmStatic
        fun parseRule(rule: String?): Result<CalendarRepeatRule> {
            // A null rule fails with no cause, unlike the parse failure below, which carries the
            // exception.
            if (rule == null) return Result.Failure("Missing repeat rule.", 0, null)
            return try {
                val json = JSONObject(rule)
                Result.Success(
                    CalendarRepeatRule(
                        if (json.isNull("frequency")) null else json.optString("frequency"),
                        json.optInt("interval", 0).toShort(),
                        if (json.isNull("expires")) null else json.optString("expires"),
                        shorts(json.optJSONArray("daysInWeek")),
                        shorts(json.optJSONArray("daysInMonth")),
                        shorts(json.optJSONArray("daysInYear")),
                        shorts(json.optJSONArray("monthsInYear"))
                    )
                )
            } catch (e: JSONException) {
                Result.Failure("Exception parsing repeat rule.", 0, e)
            }
        }

        private fun shorts(array: JSONArray?): List<Short> =
            if (array == null) emptyList() else (0 until array.length()).map { array.getInt(it).toShort() }
    }
}
