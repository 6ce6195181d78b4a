/*
 * Lazily creates one shared Storage that hands out the internal and external storage manager
 * instances and checks whether the logs file exists in external storage.
 */
package com.fenlebex.wpos.logs

import android.content.Context
import com.fenlebex.repository.storage.ExternalStorageManager
import com.fenlebex.wpos.R

class Storage private constructor() {

    companion object {
        private var instance: Storage? = null
        fun getInstance(): Storage? {
            if (instance == null) instance = Storage()
            return instance
        }
    }

    fun getInternalStorage(): InternalStorageManager? {
        return InternalStorageManager.getInstance()
    }

    val externalStorage: ExternalStorageManager?
        get() = ExternalStorageManager.getInstance()

    // Checks the logs file from external storage; fileName is not used.
    fun existFile(baseContext: Context, fileName: String): Boolean {
        val file = externalStorage!!.getFile(baseContext, baseContext.getString(R.string.logsFile))
        // A null file from getFile counts as not existing, so the result is false.
        return file?.exists() ?: false
    }
}
