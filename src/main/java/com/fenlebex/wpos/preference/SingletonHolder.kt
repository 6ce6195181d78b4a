/*
 * Lazily builds one instance per holder from a creator that takes an argument. The first
 * successful call's argument is used, and later arguments are ignored.
 */
package com.fenlebex.wpos.preference

open class SingletonHolder<out T : Any, in A>(creator: (A) -> T) {

    private var creator: ((A) -> T)? = creator

    @Volatile
    private var instance: T? = null

    // Double-checked locking; the creator is dropped once the instance exists.
    fun getInstance(arg: A): T {
        val checkInstance = instance
        if (checkInstance != null) {
            return checkInstance
        }

        return synchronized(this) {
            val checkInstanceAgain = instance
            if (checkInstanceAgain != null) {
                checkInstanceAgain
            } else {
                // The creator is cleared only after the instance is set under the lock, so !!
                // cannot fail here. If the creator throws, both fields stay unchanged and the next
                // call retries.
                val created = creator!!(arg)
                instance = created
                creator = null
                created
            }
        }
    }
}
