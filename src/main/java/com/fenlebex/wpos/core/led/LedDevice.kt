/*
 * Drives the payment terminal's status LEDs and buzzer through a wangpos Core. init() must run
 * once before instance() can be used. Each LED method passes ledFlash a pattern with at most one
 * indicator selected. A RemoteException is printed and reported as 0.
 */
package com.fenlebex.wpos.core.led

import android.os.RemoteException
import wangpos.sdk4.libbasebinder.Core

class LedDevice private constructor(
    val core: Core,
) {
    companion object {
        @Volatile
        private var instance: LedDevice? = null

        /**
         * Throws IllegalStateException until init() has been called.
         */
        fun instance(): LedDevice =
            instance ?: throw IllegalStateException("Call init() method [instance mut be not null]")

        /**
         * Later calls return the existing device and ignore the new core.
         */
        fun init(core: Core): LedDevice =
            synchronized(this) {
                instance ?: buildLedDevice(core = core).also {
                    instance = it
                }
            }

        private fun buildLedDevice(core: Core): LedDevice =
            LedDevice(core = core)

    }

    fun waiting(): Int = try {
        // idleIndicatorOn, readCardIndicatorOn, connectIndicatorOn Y errorIndicatorOn(0-5), onTime, offTime, counts.
        core.ledFlash(1, 0, 0, 0, 0xFFFF, 0X0, 0X0)
    } catch (e: RemoteException) {
        e.printStackTrace()
        0
    }

    fun cardData(): Int = try {
        // idleIndicatorOn, readCardIndicatorOn, connectIndicatorOn Y errorIndicatorOn(0-5), onTime, offTime, counts.
        core.ledFlash(0, 1, 0, 0, 0xFFFF, 0X0, 0X0)
    } catch (e: RemoteException) {
        e.printStackTrace()
        0
    }

    /**
     * Unlike the other patterns, which pass 0xFFFF on time and zero off time and count, this one
     * passes equal nonzero on and off times plus a count.
     */
    fun connect(): Int = try {
        // idleIndicatorOn, readCardIndicatorOn, connectIndicatorOn Y errorIndicatorOn(0-5), onTime, offTime, counts.
        core.ledFlash(0, 0, 1, 0, 0xC8, 0xC8, 0xFFFF)
    } catch (e: RemoteException) {
        e.printStackTrace()
        0
    }

    /**
     * Selects the same indicator as connect() but with the steady pattern used by the other
     * states.
     */
    fun success(): Int = try {
        // idleIndicatorOn, readCardIndicatorOn, connectIndicatorOn Y errorIndicatorOn(0-5), onTime, offTime, counts.
        core.ledFlash(0, 0, 1, 0, 0xFFFF, 0X0, 0X0)
    } catch (e: RemoteException) {
        e.printStackTrace()
        0
    }

    fun error(): Int = try {
        // idleIndicatorOn, readCardIndicatorOn, connectIndicatorOn Y errorIndicatorOn(0-5), onTime, offTime, counts.
        core.ledFlash(0, 0, 0, 1, 0xFFFF, 0X0, 0X0)
    } catch (e: RemoteException) {
        e.printStackTrace()
        0
    }

    /**
     * All indicator flags and timings are zero.
     */
    fun close(): Int = try {
        core.ledFlash(0, 0, 0, 0, 0X0, 0X0, 0X0)
    } catch (e: RemoteException) {
        e.printStackTrace()
        0
    }

    /**
     * Exceptions from core.buzzer are not caught here and reach the caller.
     */
    fun buzzer() {
        core.buzzer()
    }
}
