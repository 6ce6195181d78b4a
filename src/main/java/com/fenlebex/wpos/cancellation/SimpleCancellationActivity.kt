/*
 * Hosts the cancellation flow for one transaction. The companion startActivity packs the
 * transaction id, terminal id and payment-links flag into the Intent and starts this screen for a
 * result. onCreate reads those extras back and hands them to a SimpleCancellationFragment placed
 * in the content container. Back presses are swallowed while the screen is open.
 */
package com.fenlebex.wpos.cancellation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import com.fenlebex.wpos.R
import com.fenlebex.wpos.databinding.ActivityCancellationsBinding
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class SimpleCancellationActivity : BaseActivity() {

    lateinit var binding: ActivityCancellationsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCancellationsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing id extra becomes an empty string and a missing flag becomes false, so the
        // fragment always receives non-null values.
        addFragment(
            R.id.cancellationsContent,
            SimpleCancellationFragment.newInstance(
                this,
                intent.getStringExtra(ARG_TRANSACTION_ID).orEmpty(),
                intent.getStringExtra(ARG_TERMINAL_ID).orEmpty(),
                intent.getBooleanExtra(FROM_PAYMENT_LINKS, false)
            )
        )
        // This enabled callback has an empty body, so it consumes every back press and the user
        // cannot leave the screen with back.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {}
            }
        )
    }

    companion object {
        private const val ARG_TRANSACTION_ID = "ARG_TRANSACTION_ID"
        private const val ARG_TERMINAL_ID = "ARG_TERMINAL_ID"
        private const val FROM_PAYMENT_LINKS = "FROM_PAYMENT_LINKS"

        /**
         * Callers compare against this code in onActivityResult to recognise the cancellation
         * result.
         */
        const val REQUEST_CODE_CANCELLATION = 7711

        fun startActivity(
            fromActivity: Activity,
            transactionId: String,
            terminalId: String,
            fromPaymentLinks: Boolean = false
        ) {
            val intent = Intent(fromActivity, SimpleCancellationActivity::class.java)
            intent.putExtra(ARG_TRANSACTION_ID,transactionId)
            intent.putExtra(ARG_TERMINAL_ID,terminalId)
            intent.putExtra(FROM_PAYMENT_LINKS,fromPaymentLinks)
            fromActivity.startActivityForResult(
                intent,
                REQUEST_CODE_CANCELLATION
            )
        }
    }
}
