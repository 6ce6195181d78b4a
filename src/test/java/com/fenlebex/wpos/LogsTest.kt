/*
 * J16: a chip sale the host declines (over the account's balance) leaves its log row and
 * transaction log row in the database and its log file terminalId-controlNumber-dd-MM-yyyy.log.
 */
package com.fenlebex.wpos

import com.fenlebex.android.repository.database.FenlebexDatabase
import com.fenlebex.commons.repository.preference.Preference
import com.fenlebex.wpos.testing.Wpos
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = WPosApplication::class)
class LogsTest {
    @Test
    fun declinedChipSaleLeavesLogRowsAndLogFile() {
        val wpos = Wpos()
        // The issuer code 51 confirms that the sale ended declined before the log checks run.
        val out = wpos.cardTransaction(Wpos.args("20000"), "visa_chip_pin", listOf("btn_action"))
        assertEquals("51", out.extras!!.getString("issuer.error"))

        // The backend's control number ties the database rows to the file name; !! fails at once
        // if none was recorded.
        val controlNumber = wpos.backend.transactions().last().controlNumber!!
        // The expected name joins terminalId, the control number and today's date as dd-MM-yyyy.
        val fileName = "${Preference.getInstance().terminalId}-$controlNumber-${SimpleDateFormat("dd-MM-yyyy").format(Date())}.log"
        val db = FenlebexDatabase.getInstance(wpos.app).openHelper.readableDatabase
        // row binds the control number as the only query argument and reads the first column of
        // every row; use closes the cursor afterwards.
        fun row(sql: String) = db.query(sql, arrayOf(controlNumber)).use { c -> List(c.count) { c.moveToNext(); c.getString(0) } }
        // Exactly one log row must name the file.
        assertEquals(listOf(fileName), row("SELECT logName FROM log WHERE controlNumber = ?"))
        assertEquals(listOf("FAILED"), row("SELECT movementType FROM transaction_log WHERE transactionControlNumber = ?"))
        // The log file is looked for in the app's external files folder.
        assertTrue(File(wpos.app.getExternalFilesDir(null), fileName).isFile)
    }
}
