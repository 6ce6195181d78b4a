/*
 * Adapts the pin pad refresh callback to a coroutine, resuming the waiting caller with the
 * PinPadConfig it delivers.
 */
package com.fenlebex.wpos.core.wpos

import com.wiseasy.emvprocess.bean.PinPadConfig
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class RefreshPinPadLayoutContinuationListener(private val continuation: Continuation<PinPadConfig>): ChipProcessWork.ChipProcessResultListener.RefreshPinPadLayoutListener {
    override fun onRefreshPinPad(pinPadConfig: PinPadConfig) {
        continuation.resume(pinPadConfig)
    }
}
