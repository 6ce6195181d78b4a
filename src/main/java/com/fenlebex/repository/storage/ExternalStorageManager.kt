/*
 * Files under the app's external files dir; getFile gives null while that dir is unavailable.
 */
package com.fenlebex.repository.storage

import android.content.Context
import java.io.File

class ExternalStorageManager private constructor() {

    companion object {
        private var instance: ExternalStorageManager? = null
        fun getInstance(): ExternalStorageManager? {
            if (instance == null) instance = ExternalStorageManager()
            return instance
        }
    }

    fun getFile(context: Context, fileName: String): File? =
        context.getExternalFilesDir(null)?.let { File(it, fileName) }

    fun write(file: File?, data: String) {
        file?.writeText(data)
    }
}
