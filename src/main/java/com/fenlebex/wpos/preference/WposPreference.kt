/*
 * Stores terminal state in a private SharedPreferences file: one pending reverse transaction, kept
 * as Base64-encoded Jackson JSON, plus several boolean configuration flags. The companion's
 * getInstance(context) hands out a single instance, and only the first call's context opens the
 * file. Every write uses edit().apply(), so it reaches memory at once and disk asynchronously.
 */
package com.fenlebex.wpos.preference

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fenlebex.repository.io.transaction.FinancialTransaction

/**
 * Private, so the only way to get an instance is through the companion holder.
 */
class WposPreference private constructor(context: Context) {

    private var sharedPreferences: SharedPreferences?

    init {
        sharedPreferences =
            context.getSharedPreferences(
                WPOS_PREFERENCE,
                Context.MODE_PRIVATE
            )
    }

    /**
     * There is only one slot, so saving replaces any earlier transaction. The JSON is turned into
     * UTF-8 bytes and then Base64 with DEFAULT flags, and getReverseTransaction undoes both steps
     * with the same flags.
     */
    fun saveReverseTransaction(financialTransaction: FinancialTransaction) {
        val jsonTransaction = jacksonObjectMapper().writeValueAsString(financialTransaction)
        val jsonTransactionEncode =
            Base64.encodeToString(jsonTransaction.toByteArray(), Base64.DEFAULT)
        sharedPreferences?.apply {
            edit().apply {
                putString(REVERSE_TRANSACTION, jsonTransactionEncode)
                apply()
            }
        }
    }

    /**
     * Returns null when nothing is stored, because a missing key reads as blank. Since run is
     * inline, its return statements exit this function. Corrupt stored text makes decode or
     * readValue throw instead of returning null.
     */
    fun getReverseTransaction(): FinancialTransaction? =
        sharedPreferences?.getString(
            REVERSE_TRANSACTION,
            ""
        )?.let { transactionEncode ->
            run {
                if (transactionEncode.isNotBlank()) {
                    val decodeTransaction = Base64.decode(transactionEncode, Base64.DEFAULT)

                    return jacksonObjectMapper().readValue(
                        String(decodeTransaction),
                        FinancialTransaction::class.java
                    )
                }
                return null
            }

        }

    /**
     * Clears the slot, so getReverseTransaction returns null afterwards.
     */
    fun deleteReverseTransaction() {
        sharedPreferences?.apply {
            edit().apply {
                remove(REVERSE_TRANSACTION)
                apply()
            }
        }
    }

    /**
     * This flag and the ones below read false when they were never saved.
     */
    fun isConfigNewCAPK(): Boolean =
        sharedPreferences?.getBoolean(CONFIG_NEW_CAPK, false) ?: false

    fun saveIsConfigNewCAPK(configureNewCAPK: Boolean) {
        sharedPreferences?.apply {
            edit().apply {
                putBoolean(CONFIG_NEW_CAPK, configureNewCAPK)
                apply()
            }
        }
    }

    fun isConfigAidAndCapk(): Boolean =
        sharedPreferences?.getBoolean(CONFIG_AID_CAPK, false) ?: false

    fun saveIsConfigAidAndCapk(configureAidAndCapk: Boolean) {
        sharedPreferences?.apply {
            edit().apply {
                putBoolean(CONFIG_AID_CAPK, configureAidAndCapk)
                apply()
            }
        }
    }

    fun isConfigAcquireKey(): Boolean =
        sharedPreferences?.getBoolean(CONFIG_ACQUIRER_KEY, false) ?: false

    fun saveIsConfigAcquireKey(configureAcquirerKey: Boolean) {
        sharedPreferences?.apply {
            edit().apply {
                putBoolean(CONFIG_ACQUIRER_KEY, configureAcquirerKey)
                apply()
            }
        }
    }

    fun isConfigKeys(): Boolean =
        sharedPreferences?.getBoolean(CONFIG_KEYS, false) ?: false


    /**
     * Unlike the other flags, this one reads true when it was never saved.
     */
    fun isConfigContactlessMatercardKey(): Boolean =
        sharedPreferences?.getBoolean(CONTACLESS_MASTERCARD_KEY, true) ?: true


    fun saveIsConfigContactlessMatercardKey(isConfig: Boolean) {
        sharedPreferences?.apply {
            edit().apply {
                putBoolean(CONTACLESS_MASTERCARD_KEY, isConfig)
                apply()
            }
        }
    }

    fun saveIsConfigKeys(configureAcquirerKey: Boolean) {
        sharedPreferences?.apply {
            edit().apply {
                putBoolean(CONFIG_KEYS, configureAcquirerKey)
                apply()
            }
        }
    }

    companion object : SingletonHolder<WposPreference, Context>(::WposPreference) {
        /**
         * These values are the keys on disk. Renaming one leaves existing data under the old key
         * unread.
         */
        private const val REVERSE_TRANSACTION: String = "REVERSE_TRANSACTION"
        private const val CONFIG_WPOS = "CONFIG_WPOS"
        private const val CONFIG_NEW_CAPK = "CONFIG_WPOS_NEW_CAPK"
        private const val CONFIG_AID_CAPK = "CONFIG_AID_CAPK"
        private const val CONFIG_ACQUIRER_KEY = "CONFIG_ACQUIRER_KEY"
        private const val CONFIG_KEYS = "CONFIG_KEYS"
        private const val WPOS_PREFERENCE = "WPOS_PREFERENCE"

        private const val CONTACLESS_MASTERCARD_KEY = "CONTACLESS_MASTERCARD_KEY"
    }
}
