/*
 * Abstract base with no members; event types subclass it.
 */
package com.fenlebex.wpos.mvi

abstract class WPosEvent
