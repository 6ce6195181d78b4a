/*
 * J15: the pending-reversal slot gives back the reversal saved in it (Jackson, Base64) and is empty
 * once deleted.
 */
package com.fenlebex.wpos

import com.fenlebex.repository.io.transaction.CVR
import com.fenlebex.repository.io.transaction.Card
import com.fenlebex.repository.io.transaction.EMVTags
import com.fenlebex.repository.io.transaction.FinancialTransaction
import com.fenlebex.repository.io.transaction.Total
import com.fenlebex.wpos.preference.WposPreference
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Drives one FinancialTransaction through WposPreference in a fixed order (save, read, delete,
 * read) under Robolectric with WPosApplication as the application, and checks the read that
 * follows each write.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = WPosApplication::class)
class WposPreferenceTest {
    @Test
    fun pendingReversalRoundTripsAndIsDeleted() {
        val preference = WposPreference.getInstance(RuntimeEnvironment.getApplication())
        // Nested Card, EMVTags and Total values, BigDecimal amounts, a negative Double and the
        // named reverseType argument give the saved value varied field types. assertEquals below
        // compares through FinancialTransaction.equals, so the check is only as strict as that
        // method.
        val reversal = FinancialTransaction(
            "Venta", "SALE", "ONLINE", Card(CVR.OFFLINE_PIN, "CHIP", EMVTags("9F2608A1B2C3D4E5F60718")),
            "FFFF0000000000E00001", 19.43, -99.13, 1, false, null, "T01", "ext-9",
            Total(BigDecimal("125.50"), BigDecimal("10.00")), "1700000000000T01", reverseType = "TIMEOUT"
        )
        preference.saveReverseTransaction(reversal)
        assertEquals(reversal, preference.getReverseTransaction())
        preference.deleteReverseTransaction()
        // After deletion the slot must give null, not a default transaction.
        assertNull(preference.getReverseTransaction())
    }
}
