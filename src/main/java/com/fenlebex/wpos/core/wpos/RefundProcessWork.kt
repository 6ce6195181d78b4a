/*
 * Reads a card for a refund through the EMV kernel and tells the listener only whether a usable
 * PAN was found, passing on just its last four digits. Each entry point stores the refund total,
 * runs the kernel with this object as its callback, closes the reader and then settles the
 * outcome. While the kernel runs it calls displayPan, setTransAmount, ConfigTransTPK and
 * processOnline. The PAN captured in those callbacks and the hasReportedResult flag are shared
 * between them and the final handling.
 */
package com.fenlebex.wpos.core.wpos

import android.app.Activity
import android.util.Log
import com.fenlebex.repository.io.transaction.Total
import com.fenlebex.wpos.io.StoreConfig
import com.fenlebex.wpos.mvi.WPosResultState
import com.wiseasy.emvprocess.SDKInstance
import com.wiseasy.emvprocess.TransProcess
import com.wiseasy.emvprocess.TransResult
import com.wiseasy.emvprocess.bean.CVMItem
import com.wiseasy.emvprocess.bean.OnlineResult
import com.wiseasy.emvprocess.bean.PINSetting
import com.wiseasy.emvprocess.bean.PinPadConfig
import com.wiseasy.emvprocess.bean.TerminalSetting
import com.wiseasy.emvprocess.bean.TransAmount
import com.wiseasy.emvprocess.bean.TransInfoBean
import com.wiseasy.emvprocess.interfaces.ProcessInterface
import com.wiseasy.emvprocess.tlv.TlvUtil
import com.wiseasy.emvprocess.utils.ByteUtil
import wangpos.sdk4.libbasebinder.HEX
import java.math.BigDecimal
import java.util.concurrent.CountDownLatch

class RefundProcessWork(
    private val activity: Activity,
    private val storeConfig: StoreConfig,
    private val listener: RefundProcessResultListener
) :
    ProcessInterface {
    private val logTag: String? = this::class.java.canonicalName
    private var detectedPan: String? = null
    /**
     * Set the first time the listener is told anything and never cleared, so one instance reports
     * at most one result even though both processOnline and handleProcessResult try to report.
     */
    private var hasReportedResult = false

    /**
     * Each process call replaces this before the kernel runs, and setTransAmount reads it.
     */
    private var total: Total = Total(BigDecimal.ZERO, BigDecimal.ZERO, null)

    fun processChipRefund(total: Total) {
        this.total = total
        val kernelResult: Int = TransProcess.getInstance()
            .doContactTransAsyncOnline(activity, buildTransInfoBean(), this)
        // The reader is closed before any result is reported, whatever code the kernel returned.
        closeCardReader()
        handleProcessResult(kernelResult)
    }

    fun processContactlessRefund(total: Total) {
        this.total = total
        val kernelResult: Int = TransProcess.getInstance()
            .contactTransLess(activity, buildTransInfoBean(), this)
        closeCardReader()
        handleProcessResult(kernelResult)
    }

    private fun buildTransInfoBean(): TransInfoBean {
        val bean = TransInfoBean()

        val transAmount = TransAmount()
        transAmount.setAmount(100L)
        transAmount.setOtherAmount(0L)
        bean.transAmount = transAmount
        bean.setTransNumber(25478)
        bean.setTransType(9)
        bean.setTransType9C("20")

        val setting = TerminalSetting(activity) // 创建终端对象
        setting.setMerchantId_9F16(storeConfig.storeBranchId.toString()) // 商户号
        setting.setMerchantName("Fenlebex") // 商户名
        setting.setTerminalId_9F1C(storeConfig.terminalId) // 终端号
        setting.setTerminalType_9F35("22") // 终端类型
        setting.setTerminalCap_9F33("0xE0D8C8") // 终端能力
        setting.setExTerminalCap_9F40("F000F0A001") // 终端扩展能力
        setting.setCountryCode_9F1A("484") // 国家代码
        setting.setTransCurrencyCode_5F2A("484") // 交易币种
        setting.setTTQ_9F66("77000000") // 终端交易属性
        setting.setDisplayOfflinePINRetryTime("1") // 脱机PIN校验失败后是否显示剩余次数
        bean.setTerminalSetting(setting)

        return bean
    }

    /**
     * The kernel's result code only goes to the log; success depends only on finding a PAN that
     * normalizes to digits, taken from displayPan or read back from the kernel. If processOnline
     * has already reported, neither notify call reaches the listener again.
     */
    private fun handleProcessResult(kernelResult: Int) {
        Log.d(logTag, "refund process result=$kernelResult")
        val pan = detectedPan ?: readPanFromKernel()
        val reported = notifyCardReadSuccess(pan)
        if (reported) return
        notifyCardReadFailed()
    }

    override fun displayPan(pan: String?) {
        detectedPan = pan
    }

    /**
     * Reports the card outcome as soon as the kernel asks for online authorization, so the
     * listener can learn it before the kernel call returns. The OnlineResult carries fixed status
     * and response-code values, and no host is contacted here.
     */
    override fun processOnline(): OnlineResult {
        val pan = detectedPan ?: readPanFromKernel()
        val reported = notifyCardReadSuccess(pan)
        if (reported.not()) {
            notifyCardReadFailed()
        }
        return OnlineResult().apply {
            setTransStatus(3)
            setDE39("12")
        }
    }

    override fun processAdvice(data: ByteArray?) {
    }

    override fun displayOfflinePinVerifyResult() {
    }

    override fun processMutilAID(aidList: Array<out String?>?): Int {
        return 0
    }

    override fun interruptibleEMV(message: String?): Int {
        return 0
    }

    override fun onAmexOutCome(data: ByteArray?) {
    }

    override fun onUIDisplay(type: Int) {
    }

    override fun getPINPADButton(): PinPadConfig {
        return PinPadConfig()
    }

    override fun displayPINPAD() {
    }

    override fun refreshPINPADLayout(pinType: Int, pinLength: Int, remainingAttempt: Int, numberOrder: String?) {
    }

    override fun updatePINPAD(count: Int) {
    }

    override fun pinPadResult(pinInputResult: Int, isPinUpload: Int, pinLen: Int, pin: ByteArray?) {
    }

    override fun dismissPINPAD() {
    }

    /**
     * Gives the kernel a single CVMItem built with its default constructor.
     */
    override fun customCVM(): ArrayList<CVMItem> {
        val list = arrayListOf<CVMItem>()

        val item = CVMItem()
        list.add(item)

        return list
    }

    override fun offLinePinOnFailure(errorCode: Int, latch: CountDownLatch?): Int {
        return 0
    }

    /**
     * Returns true whenever the PAN normalizes to a non-blank digit string, even if a result was
     * already reported, so callers skip the failure path. Only the first call notifies; for
     * "4111111111111111" the listener gets last4Digits "1111".
     */
    private fun notifyCardReadSuccess(pan: String?): Boolean {
        val normalizedPan = normalizePan(pan) ?: return false
        if (hasReportedResult.not()) {
            hasReportedResult = true
            listener.onRefundProcessResult(
                RefundProcessResultState.CardReadSuccess(
                    last4Digits = normalizedPan.takeLast(4)
                )
            )
        }
        return true
    }

    private fun notifyCardReadFailed() {
        if (hasReportedResult.not()) {
            hasReportedResult = true
            listener.onRefundProcessResult(RefundProcessResultState.CardReadFailed)
        }
    }

    // Cuts the PAN at the track-2 separator, drops 'F' padding and keeps digits only
    private fun normalizePan(pan: String?): String? {
        // For example, "4111111111111111D2512" becomes "4111111111111111" and "411111111111111F"
        // becomes "411111111111111". substringBefore keeps the whole string when the separator is
        // absent. Null input, or input with no digits left, yields null.
        return pan
            ?.substringBefore('D')
            ?.substringBefore('d')
            ?.substringBefore('=')
            ?.trimEnd('F', 'f')
            ?.filter { it.isDigit() }
            ?.takeIf { it.isNotBlank() }
    }

    /**
     * Prefers tag 0x5A with trailing F padding removed. When that is absent or blank, it falls
     * back to tag 0x57 from the kernel, then to entry "57" in the transaction result's tag list,
     * cut at the D separator. The values are hex text, and normalizePan cleans them further.
     */
    private fun readPanFromKernel(): String? {
        val tag5A = readTlv(0x5A)?.trimEnd('F', 'f')
        if (tag5A.isNullOrBlank().not()) return tag5A

        val track2 = readTlv(0x57) ?: readTrack2FromResult()
        return track2
            ?.substringBefore('D')
            ?.substringBefore('d')
            ?.trimEnd('F', 'f')
    }

    /**
     * The kernel fills buf and writes the byte count into len[0]. The whole buffer is hex-encoded
     * and then cut to len*2 characters, so an 8-byte value gives 16 hex characters. A zero or
     * negative length means the tag is missing.
     */
    private fun readTlv(tag: Int): String? {
        val buf = ByteArray(128)
        val len = IntArray(1)
        SDKInstance.mEmvCore.getTLV(tag, buf, len)
        if (len[0] <= 0) return null
        return ByteUtil.bytes2HexString(buf).substring(0, len[0] * 2)
    }

    /**
     * The tag list is hex text; it is decoded to bytes and unpacked, and the "57" entry is
     * returned. Null comes back when the list is null or blank.
     */
    private fun readTrack2FromResult(): String? {
        val encoded = TransResult.getTagList()
        if (encoded.isNullOrBlank()) return null

        return TlvUtil.unPack(HEX.hexToBytes(encoded))["57"] as String?
    }

    private fun closeCardReader() {
        SDKInstance.mBankCard.openCloseCardReader(7, 2)
    }

    /**
     * A single-method interface, so callers can pass a lambda; by the reporting rules above it
     * receives at most one state per instance.
     */
    fun interface RefundProcessResultListener {
        fun onRefundProcessResult(result: RefundProcessResultState)
    }

    /**
     * Success carries only the last four PAN digits, never the full number.
     */
    sealed class RefundProcessResultState : WPosResultState() {
        data class CardReadSuccess(val last4Digits: String) : RefundProcessResultState()
        object CardReadFailed : RefundProcessResultState()
    }

    override fun ConfigTransTPK(): PINSetting {
        // PIN entry allows bypass, takes 4 to 6 digits, has a timeout of 30 and uses a non-DUKPT
        // setting. The PAN passed is the detected one only if displayPan has already run.
        val pinSetting = PINSetting()
        // Placeholder PAN while no card PAN has been detected
        val pan = detectedPan ?: "1234567890123456"
        pinSetting.packageName = "com.fenlebex.wpos.core"
        pinSetting.isBypass = true
        pinSetting.minPINLength = 4
        pinSetting.maxPINLength = 6
        pinSetting.timeOut = 30
        pinSetting.isDUKPT = false
        pinSetting.pan = pan
        pinSetting.setFixLayout(true)
        return pinSetting
    }

    override fun setTransAmount(): TransAmount {
        // If amount is null the whole chain gives null and the result falls back to 0. Example:
        // 12.34 plus 1.50 is 13.84, and times 100 that is 1384. toLong drops any fraction below a
        // cent, so 12.345 gives 1234.
        val totalAmountWithTip = total.amount?.add(total.tip)

        // Convert amount to cents (multiply by 100)
        val amountCentsLong = totalAmountWithTip?.multiply(BigDecimal(100))?.toLong() ?: 0L

        val transAmount = TransAmount()
        transAmount.amount = amountCentsLong

        return transAmount

    }

}
