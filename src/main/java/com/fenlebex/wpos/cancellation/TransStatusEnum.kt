/*
 * Pairs each status constant with a string value identical to its own name.
 */
package com.fenlebex.wpos.cancellation

enum class TransStatusEnum(val value: String) {
    R("R"),
    D("D"),
    A("A"),
    NC("NC"),
    C("C"),
    F("F")
}
