/*
 * Reads and advances the DUKPT key serial number through the terminal's key manager, and runs text
 * through the IPEK-based cipher of the shared SDK core, returning results as hex strings. Each
 * call makes its own Key or reads SDKInstance.mCore, so no state is kept between calls; callers
 * use the lazily created singleton.
 */
package com.fenlebex.wpos.core.wpos

import android.content.Context

import com.wiseasy.emvprocess.SDKInstance
import com.wiseasy.emvprocess.utils.ByteUtil

import java.nio.charset.Charset

import wangpos.sdk4.libbasebinder.Core
import wangpos.sdk4.libkeymanagerbinder.Key

class Dukpt {
    fun getKsn(context: Context): String {
        val key = Key(context)
        val data = ByteArray(DEFAULT_ARRAY_SIZE_KSN_DATA)
        val length = IntArray(DEFAULT_ARRAY_SIZE_KSN_DATA_LENGTH)
        // Fills data with the response and length[0] with its byte count; only the first length
        // slot is read.
        val result = key.GetKSN("com.fenlebex.smartpos.wpos.core", data, length)
        
        return if (result == SUCCESS_GET_KSN_CODE) {
            // The KSN starts after the first two bytes of the response
            val extracted = data.copyOfRange(2, length[0] )
            ByteUtil.bytes2HexString(extracted)
        } else ""
    }

    fun increaseKsn(context: Context): Int {
        val key = Key(context)
        return key.IncreaseKSN("com.fenlebex.smartpos.wpos.core")
    }

    /**
     * Encrypt or decrypt data using dukpt
     * @param encryptOrDecrypt Whether to encrypt or decrypt the data.
     * @return Resulting data's hex string format, or an empty string on failure.
     */
    fun encrypt(context: Context, data: String, encryptOrDecrypt: Int): String {
        val core: Core = SDKInstance.mCore
        // Encryption takes the string's UTF-8 bytes; decryption takes the hex that encryption
        // returned.
        val dataBytes = if (encryptOrDecrypt == 0) data.toByteArray(Charset.forName("UTF-8")) else ByteUtil.hexString2Bytes(data)
        val algId = 2
        val algMode = 2
        val iv = ByteArray(8)
        // Caps results at 1024 bytes; outLen[0] reports how many were written.
        val output = ByteArray(1024)
        val outLen = IntArray(1)
        val result = core.dataEnDecryptForIPEK(
            algId,
            encryptOrDecrypt,
            "com.fenlebex.smartpos.wpos.core",
            algMode,
            iv.size,
            iv,
            dataBytes.size,
            dataBytes,
            1,
            output,
            outLen,
        )

        return if (result == SUCCESS_GET_KSN_CODE) {
            val extracted = ByteArray(outLen[0])
            // Copies only the outLen[0] bytes written, so unused buffer bytes stay out of the hex.
            output.copyInto(extracted, 0, 0, extracted.size)
            ByteUtil.bytes2HexString(extracted)
        } else ""
    }

    companion object {
        /**
         * Lets Java callers use Dukpt.getInstance() statically.
         */
        @JvmStatic
        val instance: Dukpt by lazy { Dukpt() }
    }

}
