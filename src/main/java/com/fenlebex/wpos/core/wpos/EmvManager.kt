/*
 * Runs a terminal configuration block once, using a level stored in private preferences to skip it
 * later.
 */
package com.fenlebex.wpos.core.wpos

import android.content.Context

object EmvManager {
    private const val PREF_NAME = "emv_prefs"
    private const val LAST_EXECUTED_LEVEL = "last_code_level"

    fun validateTerminalConfigVersion(context: Context): Boolean {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val lastRunLevel = prefs.getInt(LAST_EXECUTED_LEVEL, 0)
        // A missing key reads as 0, so a fresh install returns true.
        return (1 > lastRunLevel)
    }

    fun saveNewTerminalConfigVersion(context: Context) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit()
            .putInt(LAST_EXECUTED_LEVEL, 1)
            .apply()
    }

    fun runTerminalConfig(context: Context, emvCode: () -> Unit) {
        if (validateTerminalConfigVersion(context)) {
            emvCode()
            // Saved only after emvCode returns, so if it throws, the next call runs it again.
            saveNewTerminalConfigVersion(context)
        }
    }

}
