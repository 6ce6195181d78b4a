package com.fenlebex.wpos

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.fenlebex.android.repository.database.entities.MsiConfig
import com.fenlebex.android.repository.database.entities.StoreConfig
import com.fenlebex.commons.contract.transactional.EntryMode
import com.fenlebex.repository.api.ApiClient
import com.fenlebex.wpos.core.FenlebexDataStore
import com.fenlebex.wpos.testing.Wpos
import com.fenlebex.wpos.transaction.ResultTransactionFragment
import com.fenlebex.wpos6.model.TransactionResult
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = WPosApplication::class)
class ResultScreenTest {
    private fun pinpad() = runBlocking {
        EntryPointAccessors.fromApplication(RuntimeEnvironment.getApplication(), FenlebexDataStore.FenlebexDataDependencies::class.java)
            .storeConfigRepository().insertStoreConfig(StoreConfig(false, true, true, null, null, null, MsiConfig(false, false, false, false, false)))
    }
    private fun resumed() = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).first { it is FragmentActivity }

    @Test
    fun e1PinpadTimeoutCancel() {
        val wpos = Wpos()
        pinpad()
        val o = wpos.cardTransaction(Wpos.args("100", modes = setOf(EntryMode.MAG, EntryMode.ICC)), null, listOf("tv_result", "btn_cancel"), 60)
        println("OUT $o")
        wpos.backend.tpvUpdates.forEach { println("TPV ${it.reference} ${it.status} ${it.transactionId}") }
        wpos.backend.webhookCalls.forEach { println("WH ${it.apiKey} ${it.body}") }
    }

    //@Test
    fun e2RetryThenDecline() {
        var n = 0
        val wpos = Wpos { println(it); if (it.startsWith("screen ResultTransactionFragment")) System.setProperty("wpos.card", "stripe_101") }
        val o = wpos.cardTransaction(Wpos.args("250", "100", modes = setOf(EntryMode.MAG, EntryMode.ICC)), null,
            listOf("btn_action", "edt_cvv=123", "btn_confirm", "btn_action"), 90)
        println("OUT $o")
        wpos.backend.transactions().forEach { println("TX ${it.transactionId} ${it.transStatus} ${it.responseCode} ${it.amount} ${it.pan}") }
    }

    @Test
    fun e3Pinpad10008() {
        val wpos = Wpos { println(it)
            if (it.startsWith("screen CardTransactionFragment")) {
                val a = resumed() as FragmentActivity
                println("ACT $a")
                val b = a.supportFragmentManager.fragments.first().requireArguments()
                b.putInt("param1", 10008); b.putInt("param2", TransactionResult.ERROR.value)
                a.supportFragmentManager.beginTransaction().replace(R.id.fl_content_main, ResultTransactionFragment.newInstance(b)).commitNow()
            }
        }
        pinpad()
        val o = wpos.cardTransaction(Wpos.args("100", modes = setOf(EntryMode.MAG)), null, listOf("btn_cancel"), 20)
        println("OUT $o")
        wpos.backend.tpvUpdates.forEach { println("TPV ${it.reference} ${it.status} ${it.transactionId}") }
        wpos.backend.webhookCalls.forEach { println("WH ${it.apiKey} ${it.body}") }
    }
}
