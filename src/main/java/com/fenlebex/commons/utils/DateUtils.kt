/*
 * Date helpers for backend queries; dates are written as yyyy-MM-dd in the device's time zone.
 */
package com.fenlebex.commons.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object DateUtils {
    private const val DATE_PATTERN = "yyyy-MM-dd"

    /** The dates of yesterday and of sixty days ago, in that order. */
    fun yesterdayAndSixtyDaysAgo(): Pair<String, String> {
        val format = SimpleDateFormat(DATE_PATTERN, Locale.US)
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DAY_OF_YEAR, -1)
        val yesterday = format.format(calendar.time)
        calendar.add(Calendar.DAY_OF_YEAR, -59)
        return yesterday to format.format(calendar.time)
    }
}
