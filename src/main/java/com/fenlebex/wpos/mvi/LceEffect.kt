/*
 * Covariant one-shot outcome with a payload, either content or error, and no loading case.
 */
package com.fenlebex.wpos.mvi

sealed class LceEffect<out T> {

    data class Content<out T>(val packet: T) : LceEffect<T>()
    data class Error<out T>(val packet: T) : LceEffect<T>()
}
