/*
 * Abstract marker base for view-state types, with no members.
 */
package com.fenlebex.wpos.mvi

abstract class WPosViewState
