/*
 * Plain exception carrying no message or cause; toString yields only its name.
 */
package com.fenlebex.wpos.util.exception

class FenlebexException : Exception() {
    override fun toString(): String {
        return "FenlebexException"
    }
}
