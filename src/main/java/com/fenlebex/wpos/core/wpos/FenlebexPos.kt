/*
 * Brings up the terminal's EMV SDK and loads its kernel parameters from JSON. init() launches
 * initWPos on the IO dispatcher. initWPos stores the device serial as terminal id, checks the
 * clock, initialises the SDK, the library and the LED device, then hands loadTerminalConfig to
 * EmvManager.runTerminalConfig and reports the outcome to the WposConfigListener. Each loader
 * reads a JSON file from the Cashier folder under the app's files directory, or a bundled asset of
 * the same name when that file is absent, maps the JSON to SDK beans with Gson and passes them to
 * KernelInit. Instances come from Builder.build(), which goes through the companion's
 * SingletonHolder.
 */
package com.fenlebex.wpos.core.wpos

import android.content.Context
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.fenlebex.commons.repository.preference.Preference
import com.fenlebex.repository.api.ApiKeyInterceptor
import com.fenlebex.wpos.WPosApplication
import com.fenlebex.wpos.core.led.LedDevice
import com.fenlebex.wpos.preference.SingletonHolder
import com.fenlebex.wpos.util.CLog
import com.fenlebex.wpos.util.StringUtil
import com.wiseasy.emvprocess.Acquirer
import com.wiseasy.emvprocess.KernelInit
import com.wiseasy.emvprocess.LibInit
import com.wiseasy.emvprocess.SDKInstance
import com.wiseasy.emvprocess.bean.AIDData
import com.wiseasy.emvprocess.bean.AcquirerKey
import com.wiseasy.emvprocess.bean.BaseAIDData
import com.wiseasy.emvprocess.bean.CAPKData
import com.wiseasy.emvprocess.bean.CLAMEXAIDData
import com.wiseasy.emvprocess.bean.CLPayPassAIDData
import com.wiseasy.emvprocess.bean.CLPayWaveAIDData
import com.wiseasy.emvprocess.bean.CLPureAIDData
import com.wiseasy.emvprocess.bean.CLqPBOCAIDData
import com.wiseasy.emvprocess.bean.DRLAmexData
import com.wiseasy.emvprocess.bean.DRLData
import com.wiseasy.emvprocess.bean.PaypassTerminalConfig
import com.wiseasy.emvprocess.bean.TermParamData

import java.io.File
import java.io.FileInputStream
import java.nio.charset.StandardCharsets
import java.util.Calendar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext

/**
 * Built only through Builder, because the constructor is private and copies the builder's context
 * and listener. The class is its own CoroutineScope, so init() can launch work without a scope
 * supplied from outside.
 */
class FenlebexPos private constructor(builder: Builder) : CoroutineScope {

    private val tag: String = WPosApplication::class.java.name
    private val TAG_LOG = "AID_TAG"
    /**
     * Nullable and mutable. It is set from the builder, can be replaced through setConfigListener,
     * and is read only when initWPos finishes or fails, so whichever listener is in place at that
     * moment gets the callback.
     */
    private var configListener: WposConfigListener? = null
    /**
     * context is also the base of CONFIG_FILE below, which ends in a slash so each loader appends
     * a bare file name, giving for example filesDir + "/Cashier/AID.json".
     */
    private val context: Context = builder.context
    // The config files are read from the app's private storage, where no other app can place them.
    private val CONFIG_FILE = context.filesDir.absolutePath + "/Cashier/"

    /**
     * Recomputed on each read as a fresh Job combined with Dispatchers.IO, so the coroutine
     * started by launch in init() runs on the IO thread pool.
     */
    override val coroutineContext: CoroutineContext
        get() = Job() + Dispatchers.IO

    init {
        this.configListener = builder.configListener
    }

    fun setConfigListener(listener: WposConfigListener) {
        this.configListener = listener
    }

    /**
     * Returns at once, and the setup runs in the background with its outcome delivered through the
     * listener. An exception that escapes initWPos, such as one from the Preference calls before
     * its inner try, is only printed here and reaches no listener.
     */
    fun init() {
        launch {
            try {
                initWPos()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun initWPos() {
        Log.d(tag, "initWiseasySDK")

        //save the terminal id
        Preference.build(context)
        // The serial is saved as terminal id before any SDK call, so it is stored even when the
        // clock check below fails.
        val serial = Build.SERIAL
        Preference.getInstance().saveTerminalId(serial)

        //the SDK needs a valid system time
        try {
            val calendar = Calendar.getInstance()
            val year = calendar[Calendar.YEAR]
            // The SDK needs a real clock. A device whose clock still sits at its epoch default
            // reads year 1970, fails this test and takes the else branch, while any later year
            // passes.
            if (year > 1970) {
                //init kernel
                Log.e(tag, "initWiseasySDK|SDKInstance init")
                // Order matters here: the SDK is initialised first, then the library, and
                // SDKInstance.mCore is read for the LED device only after initSDK has run.
                SDKInstance.initSDK(context)
                //init lib
                Log.d(tag, "initWiseasySDK|LibInit init");
                LibInit.init(true)
                //led device init
                val core = SDKInstance.mCore
                LedDevice.init(core)

                // loadTerminalConfig is passed as a lambda, and EmvManager decides when it runs.
                // The finish callback below fires once runTerminalConfig returns without throwing.
                EmvManager.runTerminalConfig(context) {
                    loadTerminalConfig()
                }
                Log.d(tag, "Init Finish")
                configListener?.onWposFinishConfig()
            } else {
                // Thrown only to reach the catch below, so a wrong clock is reported through
                // onWposErrorConfig in the same way as an SDK failure.
                throw Exception("System time error, please connect the network to get the time automatically!")
            }
        } catch (e: Exception) {
            // Any exception from the SDK calls, or from the loaders if it propagates out of
            // runTerminalConfig, lands here. In that case onWposFinishConfig is not called.
            Log.d(tag, "Error Config")
            configListener?.onWposErrorConfig(e)
        }
    }

    /**
     * Runs the loaders in a fixed order: AIDs, CAPKs, AMEX DRL, AMEX terminal parameters, then the
     * acquirer key. None of them catches its own exceptions, so a malformed file stops every later
     * step and the exception travels up toward initWPos.
     */
    private fun loadTerminalConfig() {
        //add aid
        addAID()
        //add CAPK
        addCAPK()
        //add AMEX DRL
        addAMEXDRLData()
        //add AMEX Terminal Config
        addAMEXTerminalConfig()
        addAcquirerKey("com.fenlebex.smartpos.wpos.core");
    }

    /**
     * Builds one AcquirerKey from values fixed in code and registers it with the Acquirer
     * singleton. setIsPlainText(true) marks the key value as supplied in plain form.
     */
    private fun addAcquirerKey(keyPackageName: String) {
        val acquirerKey = AcquirerKey()
        acquirerKey.setPackageName("com.fenlebex.smartpos.wpos.core");
        acquirerKey.setKeyType(4)
        acquirerKey.setAzKeyValue("YOUR_ACQUIRER_KEY_VALUE")
        acquirerKey.setAzKCVValue("YOUR_ACQUIRER_KEY_KCV")
        acquirerKey.setAzKSN("FFFF0000000000E10000")
        acquirerKey.setAlgorithmType(0)
        acquirerKey.setIsPlainText(true)
        Acquirer.getInstance().addAcquireKey(acquirerKey)
    }

    /**
     * Rebuilds the kernel's AID list from a JSON array. Each element is keyed by a brand name, and
     * the first key found, in the order MasterCard, Visa, PBOC, AMEX, PURE, OtherBrand, picks the
     * branch. An object holding two brand keys is therefore read only under the earlier one.
     */
    private fun addAID() {
        CLog.log(tag, "addAID")

        var aidsStr = ""
        /*
         * Clear all the items of the AID list.
         */
        CLog.log(tag, "addAID|delAllAID")
        // The list is cleared before any text is read, so an empty source or an exception further
        // down leaves the kernel with no AIDs rather than the previous ones.
        SDKInstance.mEmvCore.delAllAID()

        val file = File(CONFIG_FILE + "AID.json")
        CLog.log(tag, "addAID|AID.json path: " + file.absolutePath)
        // The file in the Cashier folder takes priority over the bundled asset. A null from
        // getAssetsJson fails at the !! with a NullPointerException.
        if (!file.exists()) {
            CLog.loge(tag, "addAID|The file AID.json does not exist!")
            Log.d(TAG_LOG, "addAID|The file AID.json does not exist!");
            aidsStr = StringUtil.getAssetsJson("AID.json", context)!!
        } else {
            // The buffer is sized by available(), filled by one read and decoded as UTF-8. Every
            // loader below repeats this read pattern.
            val fis = FileInputStream(file)
            val ret = ByteArray(fis.available())
            fis.read(ret)
            fis.close()
            aidsStr = String(ret, StandardCharsets.UTF_8)
        }

        // Empty text ends the method with the AID list already cleared.
        if (TextUtils.isEmpty(aidsStr)) {
            return
        }

        // The top-level JSON must be an array. Any other shape makes Gson throw, which aborts the
        // rest of loadTerminalConfig.
        val aids = Gson().fromJson(aidsStr, JsonArray::class.java)
        CLog.log(tag, "addAID|The number of AIDs is " + aids.size())
        // For an empty array nothing is added, and the closing log line after the loop is skipped
        // as well.
        if (aids.size() > 0) {
            for (j in 0 until aids.size()) {
                val aid = aids[j].asJsonObject

                // A fresh AIDData is made for each array element. An element carrying none of the
                // brand keys still reaches the addAID call at the bottom, with no fields set on
                // it.
                val aidData = AIDData()

                // Each brand block may hold a common object, which maps to BaseAIDData, plus a
                // contactless part whose key name and shape differ by brand.
                if (aid.has("MasterCard")) {
                    val masterCard = aid["MasterCard"].asJsonObject
                    if (masterCard.has("common")) {
                        val common = masterCard["common"]
                        val baseAIDData = Gson().fromJson<BaseAIDData>(
                            common,
                            BaseAIDData::class.java
                        )
                        aidData.baseAIDData = baseAIDData
                    }

                    // Unlike Visa, MasterCard's paypass is an array. Each element overwrites
                    // clAIDData on the same aidData and is added at once, so [A, B] adds base plus
                    // A, then base plus B: two addAID calls sharing one base.
                    if (masterCard.has("paypass")) {
                        val element = masterCard["paypass"]
                        // The cast throws ClassCastException when paypass is not an array, and
                        // likewise below when an element is not an object.
                        val paypassArray = element as JsonArray
                        for (index in 0 until paypassArray.size()) {
                            val element = paypassArray.get(index)
                            val jsonObject: JsonObject = element as JsonObject
                            val clPayPassAIDData = Gson().fromJson<CLPayPassAIDData>(
                                jsonObject,
                                CLPayPassAIDData::class.java
                            )
                            aidData.clAIDData = clPayPassAIDData
                            //add aid
                            val addpaypassResult = KernelInit.addAID(aidData)
                            Log.e("IERDF", "result: " + addpaypassResult)

                        }
                    }

                    CLog.log(
                        tag,
                        "addAID|MasterCard, AID_9F06=" + aidData.baseAIDData.getAID_9F06()
                    )
                    // Each paypass element was added in the loop above.
                    if (masterCard.has("paypass")) continue
                } else if (aid.has("Visa")) {
                    // Visa's paywave is a single object, so this branch ends in exactly one addAID
                    // call, the one at the bottom of the loop.
                    val paywave = aid["Visa"].asJsonObject

                    if (paywave.has("common")) {
                        val common = paywave["common"]
                        val baseAIDData = Gson().fromJson<BaseAIDData>(
                            common,
                            BaseAIDData::class.java
                        )
                        aidData.baseAIDData = baseAIDData
                    }

                    if (paywave.has("paywave")) {
                        val paywaveAID = paywave["paywave"]
                        val clPayWaveAIDData = Gson().fromJson<CLPayWaveAIDData>(
                            paywaveAID,
                            CLPayWaveAIDData::class.java
                        )
                        aidData.clAIDData = clPayWaveAIDData
                    }
                    CLog.log(tag, "addAID|Visa, AID_9F06=" + aidData.baseAIDData.getAID_9F06())
                } else if (aid.has("PBOC")) {
                    // PBOC and AMEX follow the Visa pattern: common data plus at most one
                    // contactless object, added once at the bottom.
                    val pboc = aid["PBOC"].asJsonObject
                    if (pboc.has("common")) {
                        val common = pboc["common"]
                        val baseAIDData = Gson().fromJson<BaseAIDData>(
                            common,
                            BaseAIDData::class.java
                        )
                        aidData.baseAIDData = baseAIDData
                    }

                    if (pboc.has("qpboc")) {
                        val qpboc = pboc["qpboc"]
                        val cLqPBOCAIDData = Gson().fromJson<CLqPBOCAIDData>(
                            qpboc,
                            CLqPBOCAIDData::class.java
                        )
                        aidData.clAIDData = cLqPBOCAIDData
                    }
                    CLog.log(tag, "addAID|PBOC, AID_9F06=" + aidData.baseAIDData.getAID_9F06())
                } else if (aid.has("AMEX")) {
                    val AMEX = aid["AMEX"].asJsonObject
                    if (AMEX.has("common")) {
                        val common = AMEX["common"]
                        val baseAIDData = Gson().fromJson<BaseAIDData>(
                            common,
                            BaseAIDData::class.java
                        )
                        aidData.baseAIDData = baseAIDData
                    }

                    if (AMEX.has("contactLess")) {
                        val contactLess = AMEX.get("contactLess")
                        val clAMEXAIDData =
                            Gson().fromJson<CLAMEXAIDData>(contactLess, CLAMEXAIDData::class.java)
                        aidData.clAIDData = clAMEXAIDData
                    }
                    CLog.log(tag, "addAID|AMEX, AID_9F06=" + aidData.baseAIDData.getAID_9F06())
                } else if (aid.has("PURE")) {
                    val PURE = aid["PURE"].asJsonObject
                    if (PURE.has("common")) {
                        val common = PURE["common"]
                        val baseAIDData = Gson().fromJson<BaseAIDData>(
                            common,
                            BaseAIDData::class.java
                        )
                        aidData.baseAIDData = baseAIDData
                    }

                    // PURE mirrors MasterCard. contactLess is an array, each element is added on
                    // its own with the shared base, and the bottom add is skipped whenever the
                    // array key exists.
                    if (PURE.has("contactLess")) {
                        val element = PURE["contactLess"]
                        val contactlessArray = element as JsonArray
                        for (index in 0 until contactlessArray.size()) {
                            val element = contactlessArray[index]
                            val jsonObject = element as JsonObject
                            val clPUREIDData = Gson().fromJson<CLPureAIDData>(
                                jsonObject,
                                CLPureAIDData::class.java
                            )
                            aidData.clAIDData = clPUREIDData
                            //add aid
                            val addPureResult = KernelInit.addAID(aidData)
                            CLog.log(tag, "addAID|PURE result=$addPureResult")
                        }
                    }
                    CLog.log(tag, "addAID|PURE, AID_9F06=" + aidData.baseAIDData.getAID_9F06())
                    // Each contactless element was added in the loop above.
                    if (PURE.has("contactLess")) continue
                } else if (aid.has("OtherBrand")) {
                    // OtherBrand carries only common data, so its AID goes to the kernel without
                    // contactless parameters.
                    val OtherBrand = aid["OtherBrand"].asJsonObject
                    if (OtherBrand.has("common")) {
                        val common = OtherBrand["common"]
                        val baseAIDData = Gson().fromJson<BaseAIDData>(
                            common,
                            BaseAIDData::class.java
                        )
                        aidData.baseAIDData = baseAIDData
                    }
                }

                //add aid
                val addResult = KernelInit.addAID(aidData)
                CLog.log(
                    tag,
                    "addAID|result=" + addResult + "(" + StringUtil.intToHexString(addResult) + ")"
                )
            }
            Log.d(TAG_LOG, "Se termino la carga del archivo AID.json")
        }
    }

    /**
     * Rebuilds the kernel's CAPK list with the same clear-then-load steps as addAID. Each array
     * element is one flat object mapped straight to CAPKData, with no brand wrapper.
     */
    private fun addCAPK() {
        CLog.log(tag, "addCAPK")
        /*
         * Clear all items of the CAPK list.
         */
        CLog.log(tag, "addCAPK|delAllCAPK")
        SDKInstance.mEmvCore.delAllCAPK()
        var capksStr = ""
        val file = File(CONFIG_FILE + "CAPK.json")

        CLog.log(tag, "addCAPK|CAPK.json path: " + file.absolutePath)
        if (!file.exists()) {
            CLog.loge(tag, "addCAPK|The file CAPK.json does not exist!")
            capksStr = StringUtil.getAssetsJson("CAPK.json", context)!!

            CLog.loge(tag, "addCAPK|The Assets file CAPK : " + capksStr)
        } else {
            val fis = FileInputStream(file)
            val ret = ByteArray(fis.available())
            fis.read(ret)
            fis.close()
            capksStr = String(ret, StandardCharsets.UTF_8)
        }

        // An empty source returns here with the CAPK list already cleared.
        if (TextUtils.isEmpty(capksStr)) {
            return
        }

        CLog.log(tag, "addCAPK|The number of capksStr " + capksStr)

        // As with AIDs, a non-array top level makes Gson throw and stops the later loaders.
        val capks = Gson().fromJson(capksStr, JsonArray::class.java)
        CLog.log(tag, "addCAPK|The number of CAPKs is " + capks.size())
        if (capks.size() > 0) {
            for (j in 0 until capks.size()) {
                val capkData =
                    Gson().fromJson<CAPKData>(
                        capks[j],
                        CAPKData::class.java
                    )
                CLog.log(tag, "addCAPK|capkData=$capkData")
                CLog.log(tag, "addCAPK|capkData getRID=" + capkData.rid)
                // Results are only logged, so a rejected key does not undo earlier adds and the
                // loop goes on to the next element.
                val addResult =
                    KernelInit.addCAPK(capkData)
                CLog.log(
                    tag,
                    "addCAPK|result=" + addResult + "(" + StringUtil.intToHexString(addResult) + ")"
                )
            }

        }
    }

    private fun addPayWaveDRLData() {
        // PayWave DRL configuration is for Visa contactless
        CLog.log(tag, "addPayWaveDRLData")
        var dataStr = ""

        val file = File(CONFIG_FILE + "PayWaveDRLData.json")
        if (!file.exists()) {
            CLog.loge(tag, "File PayWaveDRLData.json does not exist!")
            dataStr = StringUtil.getAssetsJson("PayWaveDRLData.json", context)!!
            CLog.loge(tag, "addPayWaveDRLData|The Assets file DRL : " + dataStr)
        } else {
            val fis = FileInputStream(file)
            val ret = ByteArray(fis.available())
            fis.read(ret)
            fis.close()
            dataStr = String(ret, StandardCharsets.UTF_8)
        }

        if (TextUtils.isEmpty(dataStr)) {
            return
        }
        val DRLDatas = Gson().fromJson(dataStr, JsonArray::class.java)
        if (DRLDatas.size() > 0) {
            //PayWave Loading
            Log.e("PayWave_TAG", "Epezando a leer json Array...")
            for (j in 0 until DRLDatas.size()) {
                Log.e("PayWave_TAG", "JSON " + j)
                val dRLData = DRLDatas[j].asJsonObject
                val dRLDataBean = Gson().fromJson<DRLData>(
                    dRLData, DRLData::class.java
                )
                Log.e("PayWave_TAG", "addPayWaveDRLData|dRLDataBean= $dRLDataBean")
                val addResult = KernelInit.addDRLPayWave(dRLDataBean)
                CLog.log(tag, "addPayWaveDRLData|result= $addResult")
                Log.e("PayWave_TAG", "addPayWaveDRLData|result= $addResult")

                Log.e("PayWave_TAG", "Se leyó JSonObject correctamente")
            }
        }
    }

    private fun addPayPassTerminalConfig() {
        // PayPass Terminal Config configuration is for Master contactless
        CLog.log(tag, "addPayPassTerminalConfig")
        var dataStr = ""
        val file = File(CONFIG_FILE + "PayPassTerminalConfig.json")
        if (!file.exists()) {
            CLog.log(tag, "File PayPassTerminalConfig.json does not exist!")
            dataStr = StringUtil.getAssetsJson("PayPassTerminalConfig.json", context)!!
            CLog.log(tag, "addPayWaveDRLData|The Assets file DRL : " + dataStr)
        } else {
            val fis = FileInputStream(file)
            val ret = ByteArray(fis.available())
            fis.read(ret)
            fis.close()
            dataStr = String(ret, StandardCharsets.UTF_8)
        }

        if (TextUtils.isEmpty(dataStr)) {
            return
        }
        val terminalConfigs = Gson().fromJson(dataStr, JsonArray::class.java)
        if (terminalConfigs.size() > 0) {
            for (j in 0 until terminalConfigs.size()) {
                val element = terminalConfigs[j]
                val terminalConfig = element as JsonObject
                val terminalConfigBean = Gson().fromJson<PaypassTerminalConfig>(
                    terminalConfig,
                    PaypassTerminalConfig::class.java
                )
                CLog.log(tag, "addPayPassTerminalConfig|PaypassTerminalConfig= $terminalConfigBean")
                val addResult = KernelInit.addPaypassTerminalConfig(terminalConfigBean)
                CLog.log(tag, "addPayPassTerminalConfig|result= $addResult")
            }
        }
    }

    /**
     * Adds each AMEX DRL entry from AMEXDRLData.json. Unlike the AID and CAPK loaders, no delete
     * call comes before these adds.
     */
    private fun addAMEXDRLData() {
        // AMEX DRL configuration is for AMEX contactless
        CLog.log(tag, "addAMEXDRLData")
        var dataStr = ""
        val file = File(CONFIG_FILE + "AMEXDRLData.json")
        if (!file.exists()) {
            CLog.loge(tag, "File AMEXDRLData.json does not exist!")
            dataStr = StringUtil.getAssetsJson("AMEXDRLData.json", context)!!
            CLog.loge(tag, "addPayWaveDRLData|The Assets file DRL : " + dataStr)
        } else {
            val fis = FileInputStream(file)
            val ret = ByteArray(fis.available())
            fis.read(ret)
            fis.close()
            dataStr = String(ret, StandardCharsets.UTF_8)
        }

        if (TextUtils.isEmpty(dataStr)) {
            return
        }
        val DRLDatas = Gson().fromJson(dataStr, JsonArray::class.java)
        if (DRLDatas.size() > 0) {
            for (j in 0 until DRLDatas.size()) {
                val element = DRLDatas[j]
                // Each array element must be a JSON object, or the cast throws ClassCastException
                // and loading stops.
                val dRLData = element as JsonObject
                val amexDRL = Gson().fromJson<DRLAmexData>(
                    dRLData,
                    DRLAmexData::class.java
                )
                CLog.log(tag, "addAMEXDRLData|value= $amexDRL")

                //add AMEX DRL
                val addResult = KernelInit.addDRLAmex(amexDRL)
                CLog.log(tag, "addAMEXDRLData|result= $addResult")
            }
        }
        // Logged after the loop even when the array is empty, but not after the early return on
        // empty text.
        Log.d("TG_COFNT", "addAMEXDRLData. Termino de manera correcta")
    }

    /**
     * Reads one JSON object rather than an array: the whole file maps to a single TermParamData,
     * which setTermParamAmex applies. A top-level array in this file would make Gson throw.
     */
    private fun addAMEXTerminalConfig() {
        // AMEX Terminal Config configuration is for AMEX contactless
        CLog.log(tag, "addAMEXTerminalConfig")
        var dataStr = ""
        val file = File(CONFIG_FILE + "AMEXTerminalConfig.json")
        if (!file.exists()) {
            CLog.loge(tag, "File AMEXTerminalConfig.json does not exist!")
            dataStr = StringUtil.getAssetsJson("AMEXTerminalConfig.json", context)!!
            CLog.loge(tag, "addAMEXTerminalConfig|The Assets file AMEXTerminal : " + dataStr)
        } else {
            val fis = FileInputStream(file)
            val ret = ByteArray(fis.available())
            fis.read(ret)
            fis.close()
            dataStr = String(ret, StandardCharsets.UTF_8)
        }

        if (TextUtils.isEmpty(dataStr)) {
            return
        }
        val termParamData = Gson().fromJson<TermParamData>(
            dataStr, TermParamData::class.java
        )
        CLog.log(tag, "addAMEXTerminalConfig|termParamData= $termParamData")
        val addResult = KernelInit.setTermParamAmex(termParamData)
        CLog.log(tag, "addAMEXTerminalConfig|result= $addResult")
        Log.d("TG_COFNT", "addAMEXTerminalConfig. Termino de manera correcta")
    }

    /**
     * Collects the context and the optional listener for the private constructor. If the
     * constructor runs before context() was called, reading the unset lateinit throws
     * UninitializedPropertyAccessException.
     */
    class Builder {
        lateinit var context: Context
            private set

        var configListener: WposConfigListener? = null
            private set

        fun context(context: Context): Builder {
            this.context = context
            return this
        }

        fun addConfigListener(configListener: WposConfigListener): Builder {
            this.configListener = configListener
            return this
        }

        /**
         * Does not construct directly. It hands this builder to the companion's getInstance, whose
         * factory is the private constructor.
         */
        fun build(): FenlebexPos {
            return getInstance(this)
        }

        /**
         * Leaves the builder's own fields untouched. The key is passed to
         * ApiKeyInterceptor.setAuthHeaders at the moment of this call, whether or not build()
         * follows.
         */
        fun setApiKey(apiKey: String): Builder {
            ApiKeyInterceptor.setAuthHeaders(apiKey)
            return this
        }

        /**
         * Reads the key back from ApiKeyInterceptor, not from any field of the builder.
         */
        fun getApiKey(): String = ApiKeyInterceptor.getApiKey()
    }

    /**
     * The companion inherits getInstance from SingletonHolder, with ::FenlebexPos, which takes a
     * Builder, as the factory.
     */
    companion object : SingletonHolder<FenlebexPos, Builder>(::FenlebexPos) {
        private const val TAG = "FenlebexPos"
    }

}
