/*
 * Abstract base with no members for view-data state types.
 */
package com.fenlebex.wpos.mvi

abstract class WPosViewDataState
