/*
 * The BIN lookup of ChipProcessWork.displayPan: blocks the SDK thread on requestBinesData and
 * returns what it wrote into its holders.
 */
package com.fenlebex.wpos.core.wpos

import com.fenlebex.repository.io.transaction.bines.BinesResponse
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.runBlocking

/**
 * A snapshot of the lookup; response stays null when requestBinesData set nothing.
 */
internal class PanBines(
    val response: BinesResponse?, val showValerasPopup: Boolean,
    val has3Msi: Boolean, val has6Msi: Boolean, val has9Msi: Boolean,
    val has12Msi: Boolean, val has18Msi: Boolean, val has24Msi: Boolean
)

internal fun displayPanBines(pan: String?, work: ChipProcessWork): PanBines {
    val response = Ref.ObjectRef<BinesResponse?>()
    /**
     * Eight holders that all start false; requestBinesData writes the ones it sets.
     */
    val flags = Array(8) { Ref.BooleanRef() }
    /**
     * runBlocking holds the calling thread until the suspending requestBinesData returns.
     */
    runBlocking {
        work.requestBinesData(pan, response, flags[0], flags[1], flags[2], flags[3], flags[4],
            flags[5], flags[6], flags[7])
    }
    /**
     * flags[1] becomes showValerasPopup, and flags[2] to flags[7] become has3Msi to has24Msi in
     * that order.
     */
    return PanBines(response.element, flags[1].element, flags[2].element, flags[3].element,
        flags[4].element, flags[5].element, flags[6].element, flags[7].element)
}
