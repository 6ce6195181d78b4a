/*
 * Holds a loading state, or a content or error state that carries a payload of T.
 */
package com.fenlebex.wpos.mvi

sealed class Lce<T> {
    class Loading<T> : Lce<T>()
    data class Content<T>(val packet: T) : Lce<T>()
    data class Error<T>(val packet: T) : Lce<T>()
}
