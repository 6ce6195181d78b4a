/*
 * Keeps the terminal id in a private SharedPreferences file. build(context) opens it once per
 * process; getInstance() hands out that instance afterwards.
 */
package com.fenlebex.commons.repository.preference

import android.content.Context
import android.content.SharedPreferences

class Preference private constructor(context: Context) {

    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)

    /**
     * Read on each access, so a save shows at once; an empty string when none was saved.
     */
    val terminalId: String
        get() = sharedPreferences.getString(TERMINAL_ID, "") ?: ""

    fun saveTerminalId(terminalId: String) {
        // apply() updates memory now and writes to disk in the background, so it does not block.
        sharedPreferences.edit().putString(TERMINAL_ID, terminalId).apply()
    }

    companion object {
        private const val PREFERENCE_NAME = "commons_preference"
        private const val TERMINAL_ID = "terminal_id"

        @Volatile
        private var instance: Preference? = null

        @JvmStatic
        fun build(context: Context): Preference = instance ?: synchronized(this) {
            // applicationContext keeps the process-wide instance from holding an Activity.
            instance ?: Preference(context.applicationContext).also { instance = it }
        }

        /**
         * Throws NullPointerException unless build has run earlier in this process.
         */
        @JvmStatic
        fun getInstance(): Preference = instance!!
    }
}
