/*
 * Reads a text file from the app's assets (null when it can't be read) and writes an int in hex.
 */
package com.fenlebex.wpos.util

import android.content.Context
import java.io.IOException

object StringUtil {
    fun getAssetsJson(fileName: String, context: Context): String? = try {
        context.assets.open(fileName).bufferedReader().use { it.readText() }
    } catch (e: IOException) {
        null
    }

    fun intToHexString(value: Int): String = Integer.toHexString(value)
}
