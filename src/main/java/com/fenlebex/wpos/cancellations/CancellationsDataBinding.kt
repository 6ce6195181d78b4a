/*
 * Immutable binding data for the screen, holding only a loading flag that defaults to false.
 */
package com.fenlebex.wpos.cancellations

data class CancellationsDataBinding(
    val isLoading: Boolean = false
)
