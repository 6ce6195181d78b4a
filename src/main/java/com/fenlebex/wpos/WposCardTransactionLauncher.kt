/*
 * Starts the terminal's card transaction screen for a result. startCardTransaction copies the
 * shared CardTransactionArgs into a Bundle under fixed string keys, then starts
 * CardTransactionActivity with the caller's request code. Entry modes are collapsed into one
 * integer bit mask before being stored.
 */
package com.fenlebex.wpos

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.fenlebex.commons.contract.transactional.CardTransactionArgs
import com.fenlebex.commons.contract.transactional.CardTransactionLauncher
import com.fenlebex.commons.contract.transactional.EntryMode
import com.fenlebex.wpos.transaction.CardTransactionActivity

class WposCardTransactionLauncher : CardTransactionLauncher {

    override fun startCardTransaction(
        fromActivity: Activity,
        args: CardTransactionArgs,
        requestCode: Int
    ) {
        val intent =
            Intent(fromActivity,
                CardTransactionActivity::class.java)

        val bundle = Bundle()
        bundle.putSerializable("arg.amount", args.amount)
        bundle.putSerializable("arg.tip", args.tip)
        // The description is stored under the reference key, so the receiving screen reads it as
        // arg.reference.
        bundle.putSerializable("arg.reference", args.description)
        bundle.putSerializable("arg.externalId", args.externalId)
        bundle.putSerializable("arg.version.app", args.versionApp)
        bundle.putSerializable("arg.platform", args.platform)
        bundle.putSerializable("arg.entry.mode", toWposEntryModes(args.entryModes))
        bundle.putSerializable("arg.integrator.type", args.integratorType)
        bundle.putSerializable("arg.terminal.transaction.type", args.terminalTransactionType)
        intent.putExtras(bundle)

        // The result comes back to fromActivity's onActivityResult, tagged with the caller's
        // requestCode.
        fromActivity.startActivityForResult(intent,
            requestCode)
    }

    // Combines the entry modes into the terminal's bit flags
    private fun toWposEntryModes(modes: Set<EntryMode>): Int {
        // Each mode maps to its own bit, and the bits are ORed together starting from zero. For
        // example, {ICC, NFC} gives 256 or 512 = 768, and an empty set gives 0.
        return modes.map {
            when (it) {
                EntryMode.ICC -> 256
                EntryMode.MAG -> 1024
                EntryMode.NFC -> 512
            }
        }.fold(0) { acc, n ->
            acc or n
        }
    }
}
