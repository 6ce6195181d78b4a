/*
 * Connects the PIN pad display callback to a suspended coroutine, saving the dialog and its config
 * on the work object before resuming.
 */
package com.fenlebex.wpos.core.wpos

import android.app.Dialog
import com.wiseasy.emvprocess.bean.PinPadConfig
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class DisplayPinPadResultListener(
    private val work: ContactlessProcessWork,
    private val continuation: Continuation<Unit>
) :
    ContactlessProcessWork.ContactlessProcessResultListener.DisplayPinPadListener {
    override fun onDisplayingPINPAD(pinPadDialog: Dialog, pinPadConfig: PinPadConfig) {
        work.wposPinPadDialog = pinPadDialog
        work.wposPinPadConfig = pinPadConfig
        // A continuation from suspendCoroutine throws if it is resumed twice, so this callback
        // must fire only once.
        continuation.resume(Unit)
    }
}
