/*
 * Wraps a lambda as a LiveData Observer and passes each changed value to it.
 */
package com.fenlebex.wpos.transaction

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class CardTransactionObserver(private val function: (Any?) -> Unit) :
    Observer<Any?>, FunctionAdapter {

    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    /**
     * Equality and hash come from the wrapped function, so two wrappers around the same lambda
     * compare equal.
     */
    override fun equals(other: Any?): Boolean =
        other is Observer<*> && other is FunctionAdapter &&
            getFunctionDelegate() == other.getFunctionDelegate()

    override fun hashCode(): Int = getFunctionDelegate().hashCode()

    override fun getFunctionDelegate(): Function<*> = function
}
