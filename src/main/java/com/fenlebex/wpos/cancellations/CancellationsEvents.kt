/*
 * Declares the view callback, taking the clicked View, that finishes a cancellation.
 */
package com.fenlebex.wpos.cancellations

import android.view.View

internal interface CancellationsEvents {
    fun wpostFinishCancellation(v: View)
}
