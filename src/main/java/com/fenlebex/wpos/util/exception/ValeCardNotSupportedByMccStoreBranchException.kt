/*
 * Exception with no message or cause; toString returns a fixed class-name string.
 */
package com.fenlebex.wpos.util.exception

class ValeCardNotSupportedByMccStoreBranchException : Exception() {
    override fun toString(): String {
        return "ValeCardNotSupportedByMccStoreBranchException"
    }
}
