/*
 * Adapts a lambda into a lifecycle Observer that forwards each value to that lambda.
 */
package com.fenlebex.wpos.msi_promotion.refactor_msi_promotion.msi

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

internal class MsiPromotionBottomsheetObserver<T>(
    private val callback: (T) -> Unit
) :
    Observer<T>, FunctionAdapter {
    override fun onChanged(value: T) {
        callback(value)
    }

    override fun getFunctionDelegate(): Function<*> {
        return callback
    }

    /**
     * Two wrappers around the same lambda count as equal, so lookups that rely on equality treat
     * them as one observer.
     */
    override fun equals(other: Any?): Boolean {
        return other is Observer<*>
                && other is FunctionAdapter
                && getFunctionDelegate() == other.getFunctionDelegate()
    }

    /**
     * Hashes the delegate so that the hash agrees with equals.
     */
    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
