/*
 * Abstract base with no members that state types subclass.
 */
package com.fenlebex.wpos.mvi

abstract class WPosState
