/*
 * Wraps a lambda as a LiveData Observer and exposes it as the function delegate. Two wrappers
 * around the same lambda are then equal, so lookups by equality, such as removing an observer,
 * find the matching one.
 */
package com.fenlebex.wpos.msi_promotion

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

private class MsiPromotionObserver<T>(private val function: (T) -> Unit) : Observer<T>, FunctionAdapter {
    override fun onChanged(value: T) = function(value)

    override fun getFunctionDelegate(): Function<*> = function

    // Two wrappers are equal when they wrap the same function
    override fun equals(other: Any?): Boolean =
            other is Observer<*> && other is FunctionAdapter &&
                    getFunctionDelegate() == other.getFunctionDelegate()

    /**
     * Hashes the delegate so that hashing agrees with equals.
     */
    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
