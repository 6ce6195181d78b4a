/*
 * Captures this app's logcat lines during one card transaction and writes them to the
 * transaction's log file (terminalId-controlNumber-dd-MM-yyyy.log) in external storage.
 * Where no logcat runs (a desktop JVM), the captured text is empty.
 */
package com.fenlebex.wpos.util

import android.content.Context
import android.os.Process
import com.fenlebex.android.repository.logs.repository.LogsRepository
import com.fenlebex.repository.storage.Storage
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object LogsUtilities {

    @Volatile
    private var startTime = ""

    @Volatile
    private var logs = ""

    fun startCapturingLogs() {
        startTime = SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(Date())
        logs = ""
    }

    fun finishLogs() {
        logs = try {
            val command = arrayOf("logcat", "-d", "-v", "threadtime", "-T", startTime, "--pid=${Process.myPid()}")
            Runtime.getRuntime().exec(command).inputStream.bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            ""
        }
    }

    // The log rows (LogEntity with this file name) are inserted by the caller right after.
    fun writeLogs(fileName: String, context: Context, logsRepository: LogsRepository) {
        val storage = Storage.getInstance()?.externalStorage ?: return
        storage.write(storage.getFile(context, fileName), logs)
    }
}
