/*
 * Abstract marker base for result-state types; it has no members.
 */
package com.fenlebex.wpos.mvi

abstract class WPosResultState
