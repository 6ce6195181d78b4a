/*
 * Hosts the cancellation screen. startActivity packs the payment method, signature flag, terminal
 * id, transaction type, transaction id and cancellation type into intent extras. onCreate reads
 * those extras back and, on a first start (not a recreation), hands them to a
 * CancellationsFragment. The activity then receives that fragment's cancel outcome through
 * ResultCancelTransactionListener.
 */
package com.fenlebex.wpos.cancellations

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.wpos.R
import com.fenlebex.wpos.cancellation.SimpleCancellationActivity.Companion.REQUEST_CODE_CANCELLATION
import com.fenlebex.wpos.cancellation.SimpleCancellationFragment.Companion.RESULT_CODE_SIMPLE_CANCELLATION_SUCCESS
import com.fenlebex.wpos.cancellations.CancellationsFragment.ResultCancelTransactionListener
import com.fenlebex.wpos.cancellations.CancellationsFragment.FenlebexCancelationType
import dagger.hilt.android.AndroidEntryPoint
import java.io.Serializable

@AndroidEntryPoint
class CancellationsActivity : WPosActivity(), ResultCancelTransactionListener {
    /**
     * These fields are filled from the launching intent in onCreate, and each default here matches
     * the fallback used there, so a missing extra leaves -1, false or an empty string.
     */
    private var pendingSignature: Boolean = false
    private var terminalId: String = ""
    private var transType: String = ""
    private var transactionId: String = ""
    private var fenlebexCancelationType: FenlebexCancelationType = FenlebexCancelationType.LINK
    private var paymentMethod: Int = -1

    companion object {
        /**
         * Each extra is stored under a key read from a string resource, so onCreate must use the
         * same resource ids to find it.
         */
        fun startActivity(
            context: Context,
            paymentMethod: Int,
            pendingSignature: Boolean,
            terminalId: String,
            transType: String,
            transactionId: String,
            fenlebexCancelationType: FenlebexCancelationType
        ) {
            val intent = Intent(context, CancellationsActivity::class.java)
            intent.putExtra(
                context.getString(R.string.wpostARG_PAYMENT_METHOD),
                paymentMethod
            )
            intent.putExtra(
                context.getString(R.string.wpostARG_PENDING_SIGNATURE),
                pendingSignature
            )
            intent.putExtra(
                context.getString(R.string.wpostARG_TERMINAL_ID),
                terminalId
            )
            intent.putExtra(
                context.getString(R.string.wpostARG_TRANS_TYPE),
                transType
            )
            intent.putExtra(
                context.getString(R.string.wpostARG_TRANSACTION_ID),
                transactionId
            )
            // The cast selects the Serializable overload of putExtra, which pairs with the
            // getSerializableExtra read in onCreate.
            intent.putExtra(
                context.getString(R.string.wpostARG_FENLEBEX_CANCELATION_TYPE),
                fenlebexCancelationType as Serializable
            )
            if (context is Activity) context.startActivityForResult(intent, REQUEST_CODE_CANCELLATION) else context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cancellations)
        hideToolbar()
        paymentMethod = intent.getIntExtra(
            getString(R.string.wpostARG_PAYMENT_METHOD),
            -1
        )
        pendingSignature = intent.getBooleanExtra(
            getString(R.string.wpostARG_PENDING_SIGNATURE),
            false
        )
        terminalId = intent.getStringExtra(
            getString(R.string.wpostARG_TERMINAL_ID)
        ) ?: ""
        transType = intent.getStringExtra(
            getString(R.string.wpostARG_TRANS_TYPE)
        ) ?: ""
        transactionId = intent.getStringExtra(
            getString(R.string.wpostARG_TRANSACTION_ID)
        ) ?: ""
        // A missing extra yields null and the non-null cast then throws, so launches must go
        // through startActivity.
        fenlebexCancelationType = intent.getSerializableExtra(
            getString(R.string.wpostARG_FENLEBEX_CANCELATION_TYPE)
        ) as FenlebexCancelationType
        // A recreated activity (rotation) keeps the restored fragment and its cancellation.
        if (savedInstanceState == null) replaceFragment(
            R.id.cancellationsContent,
            CancellationsFragment.newInstance(
                this,
                paymentMethod,
                pendingSignature,
                terminalId,
                transType,
                transactionId,
                fenlebexCancelationType
            )
        )
    }

    /**
     * Registers this activity as result listener for every CancellationsFragment that attaches,
     * including one the framework restores after recreation.
     */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        if (fragment is CancellationsFragment){
            fragment.setResultCancelTransactionListener(this)
        }
    }

    override fun wpostCancelResult(
        successTransaction: Boolean,
        transaction: TransactionResponse?
    ) {
        // Returns the outcome as the simple cancellation does (4562 with the response) and closes.
        if (successTransaction) setResult(RESULT_CODE_SIMPLE_CANCELLATION_SUCCESS, Intent().putExtra("transactionResponse", transaction))
        finish()
    }
}
