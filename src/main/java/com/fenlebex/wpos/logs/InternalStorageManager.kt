/*
 * The one shared manager of the app's internal storage, handed out by Storage.
 */
package com.fenlebex.wpos.logs

class InternalStorageManager private constructor() {

    companion object {
        private var instance: InternalStorageManager? = null
        fun getInstance(): InternalStorageManager? {
            if (instance == null) instance = InternalStorageManager()
            return instance
        }
    }
}
