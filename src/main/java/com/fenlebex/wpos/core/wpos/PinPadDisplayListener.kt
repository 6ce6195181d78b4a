/*
 * Resumes a suspended coroutine once the PIN pad is shown, after handing the dialog and its config
 * to the chip process.
 */
package com.fenlebex.wpos.core.wpos

import android.app.Dialog

import com.wiseasy.emvprocess.bean.PinPadConfig

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class PinPadDisplayListener(
    private val chipProcessWork: ChipProcessWork,
    private val continuation: Continuation<Unit>
) : ChipProcessWork.ChipProcessResultListener.DisplayPinPadListener {
    override fun onDisplayingPINPAD(pinPadDialog: Dialog, pinPadConfig: PinPadConfig) {
        chipProcessWork.wposPinPadDialog = pinPadDialog
        chipProcessWork.wposPinPadConfig = pinPadConfig
        // Resuming after both assignments lets the resumed code read them; a second call would
        // throw, since a continuation can be resumed only once.
        continuation.resume(Unit)
    }
}
