/*
 * Hosts a single card transaction. Static starters pack the amount, tip, entry mode, app version,
 * platform and integrator type, plus either a description or an external id, into a Bundle and
 * launch this activity for a result. onCreate reads those extras back, filling in defaults for
 * missing values, and, unless a recreation restored a result screen, marks the shared result as
 * an error and hands everything to CardTransactionFragment, which replaces whatever the content
 * container held. Back presses are ignored, so the screen cannot be left through back navigation.
 */
package com.fenlebex.wpos.transaction

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.fenlebex.commons.contract.transactional.TerminalTransactionType
import com.fenlebex.repository.io.IntegratorType
import com.fenlebex.repository.io.tpv.TpvResultCode
import com.fenlebex.wpos.R
import com.fenlebex.wpos.util.WposUtils

import dagger.hilt.android.AndroidEntryPoint

import java.math.BigDecimal

private const val ARG_AMOUNT = "arg.amount"

private const val ARG_TIP = "arg.tip"

private const val ARG_DESCRIPTION = "arg.reference"

private const val ARG_EXTERNAL_ID = "arg.externalId"

private const val ARG_VERSION_APP = "arg.version.app"

private const val ARG_PLATFORM = "arg.platform"

private const val ARG_ENTRY_MODE = "arg.entry.mode"

private const val ARG_TERMINAL_TRANS_TYPE = "arg.terminal.transaction.type"

/**
 * Used as the tag of the transaction fragment when setFragment places it in the content container.
 */
val TAG = CardTransactionActivity::class.java.name

@AndroidEntryPoint
class CardTransactionActivity : BaseWPOSActivity(){

    companion object {
        const val ARG_INTEGRATOR_TYPE = "arg.integrator.type"
        const val RESULT_OK_REPORT = 999
        const val RESULT_OK_VOUCHER = 1001
        const val RESULT_OK_REFUND = 1001

        /**
         * This starter and the kiosk starter send an external id but no description, so onCreate
         * falls back to an empty description. The fenlebex and refund starters do the reverse, and
         * externalId stays null.
         */
        @JvmStatic
        fun startActivityForIntegrator(fromActivity: Activity, amount: BigDecimal, tip: BigDecimal, externalId: String?= null, versionApp: String, platform: String, entryMode: Int = EntryMode.ICC.value) {
            val bundle = Bundle().apply {
                putSerializable(ARG_AMOUNT, amount)
                putSerializable(ARG_TIP, tip)
                putSerializable(ARG_EXTERNAL_ID, externalId)
                putSerializable(ARG_VERSION_APP, versionApp)
                putSerializable(ARG_PLATFORM, platform)
                putSerializable(ARG_ENTRY_MODE, entryMode)
                putSerializable(ARG_INTEGRATOR_TYPE, IntegratorType.EXTERNAL)
            }
            startActivity(fromActivity, bundle)
        }

        @JvmStatic
        fun startActivityForFenlebex(fromActivity: Activity, amount: BigDecimal, tip: BigDecimal, description: String? = null, versionApp: String, platform: String, entryMode: Int = EntryMode.ICC.value) {
            val bundle = Bundle().apply {
                putSerializable(ARG_AMOUNT, amount)
                putSerializable(ARG_TIP, tip)
                putSerializable(ARG_DESCRIPTION, description)
                putSerializable(ARG_VERSION_APP, versionApp)
                putSerializable(ARG_PLATFORM, platform)
                putSerializable(ARG_ENTRY_MODE, entryMode)
                putSerializable(ARG_INTEGRATOR_TYPE, IntegratorType.FENLEBEX)
            }
            startActivity(fromActivity, bundle)
        }

        /**
         * This is the only starter that stores a terminal transaction type. Every other path ends
         * up with AUTH through the fallback in onCreate.
         */
        @JvmStatic
        fun startActivityForRefund(
            fromActivity: Activity,
            amount: BigDecimal,
            tip: BigDecimal,
            description: String? = null,
            versionApp: String,
            platform: String,
            entryMode: Int = EntryMode.ICC.value,
            terminalTransactionType: TerminalTransactionType = TerminalTransactionType.REFUND
        ) {
            val bundle = Bundle().apply {
                putSerializable(ARG_AMOUNT, amount)
                putSerializable(ARG_TIP, tip)
                putSerializable(ARG_DESCRIPTION, description)
                putSerializable(ARG_VERSION_APP, versionApp)
                putSerializable(ARG_PLATFORM, platform)
                putSerializable(ARG_ENTRY_MODE, entryMode)
                putSerializable(ARG_INTEGRATOR_TYPE, IntegratorType.FENLEBEX)
                putSerializable(ARG_TERMINAL_TRANS_TYPE, terminalTransactionType)
            }
            startActivity(fromActivity, bundle)
        }

        @JvmStatic
        fun startActivityForKiosk(fromActivity: Activity, amount: BigDecimal, tip: BigDecimal, externalId: String?= null, versionApp: String, platform: String, entryMode: Int = EntryMode.ICC.value) {
            val bundle = Bundle().apply {
                putSerializable(ARG_AMOUNT, amount)
                putSerializable(ARG_TIP, tip)
                putSerializable(ARG_EXTERNAL_ID, externalId)
                putSerializable(ARG_VERSION_APP, versionApp)
                putSerializable(ARG_PLATFORM, platform)
                putSerializable(ARG_ENTRY_MODE, entryMode)
                putSerializable(ARG_INTEGRATOR_TYPE, IntegratorType.KIOSK)
            }
            startActivity(fromActivity, bundle)
        }

        /**
         * All starters funnel through here. The launching activity receives the outcome in its own
         * onActivityResult under request code 200.
         */
        @JvmStatic
        private fun startActivity(fromActivity: Activity, bundle: Bundle) {
            val intent = Intent(fromActivity, CardTransactionActivity::class.java)
            intent.putExtras(bundle)
            fromActivity.startActivityForResult(intent, 200)
        }
    }

    /**
     * These lateinit fields are assigned at the start of onCreate, before the fragment is built.
     * Reading them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var amount: BigDecimal
    private lateinit var tip: BigDecimal
    private lateinit var description: String
    private var externalId: String? = null
    private lateinit var versionApp: String
    private lateinit var platform: String
    private lateinit var apiKey: String
    private var entryMode: Int? = null
    private var isErrorCodeDefined: Boolean= false
    private var integratorType: IntegratorType? = IntegratorType.FENLEBEX
    private var terminalTransactionType: TerminalTransactionType = TerminalTransactionType.AUTH

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wpos)

        hideToolbar()

        // A missing extra, or a missing extras Bundle, gives zero here. The string fields below
        // fall back to an empty string in the same way.
        amount = intent.extras?.getSerializable(ARG_AMOUNT) as BigDecimal? ?: BigDecimal(0.0)
        tip = intent.extras?.getSerializable(ARG_TIP) as BigDecimal? ?: BigDecimal(0.0)
        description = intent.extras?.getSerializable(ARG_DESCRIPTION) as String? ?: ""
        versionApp = intent.extras?.getSerializable(ARG_VERSION_APP) as String? ?: ""
        platform = intent.extras?.getSerializable(ARG_PLATFORM) as String? ?: ""
        // entryMode has no fallback. If the extra is absent, null is passed on to the fragment.
        entryMode = intent.extras?.getSerializable(ARG_ENTRY_MODE) as Int?
        terminalTransactionType = intent.extras?.getSerializable(ARG_TERMINAL_TRANS_TYPE) as? TerminalTransactionType ?: TerminalTransactionType.AUTH
        // The id was stored with putSerializable, but since it is a String, getString reads it
        // back. A starter that never puts it leaves the value null.
        externalId= intent.extras?.getString(ARG_EXTERNAL_ID)
        // The safe cast also sends an extra of the wrong type to FENLEBEX rather than throwing.
        integratorType = intent.extras?.getSerializable(ARG_INTEGRATOR_TYPE) as? IntegratorType ?: IntegratorType.FENLEBEX

        // Every transaction starts with the shared TPV_RESULT set to the error code. That code
        // remains unless something overwrites it before the result is read. A recreated activity
        // (rotation) whose card read has ended keeps its restored result or signature screen; a
        // read still running starts anew, as its view model sets the result on the first activity.
        val restored = savedInstanceState != null &&
            supportFragmentManager.findFragmentById(R.id.fl_content_main).let { it != null && it !is CardTransactionFragment }
        if (!restored) WposUtils.TPV_RESULT = TpvResultCode.ERROR_TRANSACTION

        // Passing the activity itself gives the fragment a reference back to its host.
        if (!restored) setFragment(CardTransactionFragment.newInstance(this, amount, tip, description, externalId, versionApp, platform, entryMode, integratorType, terminalTransactionType))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The back stack is popped before the replace, so the new fragment does not sit on top of
     * earlier stacked entries.
     */
    private fun setFragment(fragment: Fragment) {
        cleanBackStack()
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_content_main, fragment, TAG)
            .commit()
    }

    /**
     * Pops the back stack down to and including the entry with id 0.
     */
    private fun cleanBackStack() {
        supportFragmentManager.popBackStack(0, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    // Back navigation is disabled.
    override fun onBackPressed() {
    }

    fun setResultError(resultCode: Int, data: Intent? = null){
    }

}
