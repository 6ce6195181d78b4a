/*
 * Device, app and clock facts written into the log rows.
 */
package com.fenlebex.android.repository

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Each clock getter pads to two digits, so second 7 reads "07"; HOUR_OF_DAY runs 0 to 23, so 3 PM
 * reads "15".
 */
object RepositoryUtils {
    fun getDeviceName(): String = "${Build.MANUFACTURER} ${Build.MODEL}"

    /**
     * A null release becomes an empty string, so the log row gets text here.
     */
    fun getVersionOS(): String = Build.VERSION.RELEASE ?: ""

    fun getVersionApp(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    @SuppressLint("HardwareIds")
    fun getUserId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    fun getCurrentSecond(calendar: Calendar): String = twoDigits(calendar[Calendar.SECOND])

    fun getCurrentMinute(calendar: Calendar): String = twoDigits(calendar[Calendar.MINUTE])

    fun getCurrentHour24Hrs(calendar: Calendar): String = twoDigits(calendar[Calendar.HOUR_OF_DAY])

    /**
     * Formats the current moment with the caller's pattern in US locale, so digits stay Latin
     * whatever the device language; a new formatter per call avoids sharing one SimpleDateFormat,
     * which is not thread-safe.
     */
    fun getCurrentDate(pattern: String): String = SimpleDateFormat(pattern, Locale.US).format(Date())

    private fun twoDigits(value: Int) = String.format(Locale.US, "%02d", value)
}
