/*
 * Bridges a pin pad layout refresh callback to a coroutine, resuming the waiting caller with the
 * new PinPadConfig.
 */
package com.fenlebex.wpos.core.wpos

import com.wiseasy.emvprocess.bean.PinPadConfig
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class PinPadRefreshListener(private val continuation: Continuation<PinPadConfig>) :
    ContactlessProcessWork.ContactlessProcessResultListener.RefreshPinPadLayoutListener {
    override fun onRefreshPinPad(pinPadConfig: PinPadConfig) {
        continuation.resume(pinPadConfig)
    }

}
