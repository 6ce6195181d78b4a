/*
 * Abstract base with no members, so effect types must subclass it.
 */
package com.fenlebex.wpos.mvi

abstract class WPosEffect
