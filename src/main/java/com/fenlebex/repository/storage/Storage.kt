/*
 * One shared Storage that hands out the external storage manager.
 */
package com.fenlebex.repository.storage

class Storage private constructor() {

    companion object {
        private var instance: Storage? = null
        fun getInstance(): Storage? {
            if (instance == null) instance = Storage()
            return instance
        }
    }

    val externalStorage: ExternalStorageManager?
        get() = ExternalStorageManager.getInstance()
}
