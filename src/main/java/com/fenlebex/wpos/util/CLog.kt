/*
 * Debug and error log lines under the caller's tag.
 */
package com.fenlebex.wpos.util

import android.util.Log

object CLog {
    fun log(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun loge(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
