/*
 * J13: the host starts the terminal through FenlebexPos's builder. A malformed AID.json in the
 * app's config folder is reported through onWposErrorConfig; a PURE entry there registers each of
 * its contactless elements; once it is gone, the next start loads the assets' AIDs and CAPKs into
 * the terminal and reports finished, whatever another app put in the shared storage's folder.
 */
package com.fenlebex.wpos

import android.os.Build
import android.os.Environment
import com.fenlebex.commons.repository.preference.Preference
import com.fenlebex.wpos.core.wpos.FenlebexPos
import com.fenlebex.wpos.core.wpos.WposConfigListener
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import com.wiseasy.emvprocess.EmvCore
import com.wiseasy.emvprocess.SDKInstance
import com.wiseasy.emvprocess.bean.AIDData
import com.wiseasy.emvprocess.bean.CAPKData
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = WPosApplication::class)
class StartUpTest {
    @Test
    fun malformedConfigFileReportsErrorThenAssetsLoad() {
        val app = RuntimeEnvironment.getApplication()
        // The listener may be called from another thread; the blocking queue passes each result to
        // the test, and poll waits up to ten seconds, returning null if nothing arrives.
        val results = LinkedBlockingQueue<Any>()
        val listener = object : WposConfigListener {
            override fun onWposFinishConfig() { results.put("finished") }
            override fun onWposErrorConfig(e: Exception) { results.put(e) }
        }
        // The same malformed JSON is also written to shared storage, and the final asserts show
        // that it does not change what loads.
        val sharedFile = File(Environment.getExternalStorageDirectory(), "Cashier/AID.json")
        sharedFile.parentFile!!.mkdirs()
        sharedFile.writeText("[{\"Visa\": ")
        val aidFile = File(app.filesDir, "Cashier/AID.json")
        aidFile.parentFile!!.mkdirs()
        aidFile.writeText("[{\"Visa\": ")
        val pos = FenlebexPos.Builder().context(app).addConfigListener(listener).setApiKey("wpos-test-key-1").build()
        pos.init()
        // The malformed file in the app's own folder makes the first init report a
        // JsonSyntaxException.
        assertTrue(results.poll(10, TimeUnit.SECONDS) is JsonSyntaxException)
        // Reflection reads EmvCore's private config list from the SDK's instance; the later
        // asserts read this same reference, so they see only changes made to this list object.
        val loaded = EmvCore::class.java.getDeclaredField("config").apply { isAccessible = true }
            .get(SDKInstance.mEmvCore) as List<*>

        // The PURE entry has two contactLess objects, and two AIDData entries are expected from
        // them.
        aidFile.writeText("[{\"PURE\": {\"common\": {\"AID_9F06\": \"D9990000000001\"}, \"contactLess\": [{}, {}]}}]")
        pos.init()
        assertEquals("finished", results.poll(10, TimeUnit.SECONDS))
        assertEquals(2, loaded.filterIsInstance<AIDData>().size)

        aidFile.delete()
        // Clearing emv_prefs lets the configuration run again on the next init.
        app.getSharedPreferences("emv_prefs", 0).edit().clear().commit() // the configuration runs once
        pos.init()
        assertEquals("finished", results.poll(10, TimeUnit.SECONDS))
        // After a start from the assets, the terminal id is the device's Build.SERIAL.
        assertEquals(Build.SERIAL, Preference.getInstance().terminalId)
        // Each asset entry's AID is read from its first key's common.AID_9F06.
        val assetAids = asset("AID.json").map { it.asJsonObject.entrySet().first().value.asJsonObject["common"].asJsonObject["AID_9F06"].asString }
        // AIDs are compared as sets, so their order is ignored, while the CAPK rids below must
        // keep the asset order.
        assertEquals(assetAids.toSet(), loaded.filterIsInstance<AIDData>().map { it.baseAIDData.getAID_9F06() }.toSet())
        assertEquals(asset("CAPK.json").map { it.asJsonObject["rid"].asString }, loaded.filterIsInstance<CAPKData>().map { it.rid })
    }

    /**
     * asset parses a bundled JSON array and closes the reader when it is done.
     */
    private fun asset(name: String) =
        RuntimeEnvironment.getApplication().assets.open(name).reader().use { JsonParser.parseReader(it).asJsonArray }
}
