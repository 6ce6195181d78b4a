/*
 * Static helpers for the payment screens: data-binding adapters that put a card type and an amount
 * into text views, lookups that turn a transaction response's bank code or status into a message
 * or a yes/no answer, getters for drawables and colours, debug logging, a log dump to external
 * storage, and a joiner for EMV outcome values. Everything sits in the companion object, so
 * callers need no instance, and @JvmStatic exposes the adapters to binding layouts as plain static
 * methods. The only shared state is TPV_RESULT, which any caller can read or overwrite.
 */
package com.fenlebex.wpos.util

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.databinding.BindingAdapter
import com.fenlebex.repository.io.tpv.TpvResultCode
import com.fenlebex.repository.io.transaction.TransStatus
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.wpos.R
import com.wiseasy.emvprocess.bean.OutComeData
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.math.BigDecimal

class WposUtils {

    companion object {

        /**
         * Process-wide mutable value that starts at TpvResultCode.ERROR_TRANSACTION and holds
         * whatever a caller last wrote; readers anywhere see that latest write, and nothing here
         * synchronises access to it.
         */
        var TPV_RESULT: Int = TpvResultCode.ERROR_TRANSACTION

        /**
         * Used by layouts through app:cardTypeText; the string is shown exactly as given, with no
         * formatting or fallback.
         */
        @JvmStatic
        @BindingAdapter("app:cardTypeText")
        fun bindCardTypeText(view: AppCompatTextView, cardType: String) {
            view.text = cardType
        }

        @JvmStatic
        @BindingAdapter("app:amountMsi")
        fun bindAmountMsi(view: TextView, amount: BigDecimal) {
            view.text = ("de " + amountFormat(amount.toDouble()))
        }

        // Maps the bank response code of the transaction to its display message
        fun getBankMessage(transactionResponse: TransactionResponse?, activity: Activity) =
            when (transactionResponse?.transaction?.responseCode) {
                "00" -> activity.getString(R.string.bankMessage00)
                "01" -> activity.getString(R.string.bankMessage01)
                "02" -> activity.getString(R.string.bankMessage02)
                "03" -> activity.getString(R.string.bankMessage03)
                "04" -> activity.getString(R.string.bankMessage04)
                "05" -> activity.getString(R.string.bankMessage05)
                "06" -> activity.getString(R.string.bankMessage06)
                "07" -> activity.getString(R.string.bankMessage07)
                "09" -> activity.getString(R.string.bankMessage09)
                "10" -> activity.getString(R.string.bankMessage10)
                "11" -> activity.getString(R.string.bankMessage11)
                "12" -> activity.getString(R.string.bankMessage12)
                "13" -> activity.getString(R.string.bankMessage13)
                "14" -> activity.getString(R.string.bankMessage14)
                "15" -> activity.getString(R.string.bankMessage15)
                "30" -> activity.getString(R.string.bankMessage30)
                "31" -> activity.getString(R.string.bankMessage31)
                "33" -> activity.getString(R.string.bankMessage33)
                "34" -> activity.getString(R.string.bankMessage34)
                "35" -> activity.getString(R.string.bankMessage35)
                "36" -> activity.getString(R.string.bankMessage36)
                "37" -> activity.getString(R.string.bankMessage37)
                "38" -> activity.getString(R.string.bankMessage38)
                "39" -> activity.getString(R.string.bankMessage39)
                "41" -> activity.getString(R.string.bankMessage41)
                "43" -> activity.getString(R.string.bankMessage43)
                "51" -> activity.getString(R.string.bankMessage51)
                "54" -> activity.getString(R.string.bankMessage54)
                "55" -> activity.getString(R.string.bankMessage55)
                "56" -> activity.getString(R.string.bankMessage56)
                "57" -> activity.getString(R.string.bankMessage57)
                "58" -> activity.getString(R.string.bankMessage58)
                "61" -> activity.getString(R.string.bankMessage61)
                "62" -> activity.getString(R.string.bankMessage62)
                "65" -> activity.getString(R.string.bankMessage65)
                "68" -> activity.getString(R.string.bankMessage68)
                "75" -> activity.getString(R.string.bankMessage75)
                "76" -> activity.getString(R.string.bankMessage76)
                "77" -> activity.getString(R.string.bankMessage77)
                "78" -> activity.getString(R.string.bankMessage78)
                "79" -> activity.getString(R.string.bankMessage79)
                "80" -> activity.getString(R.string.bankMessage80)
                "81" -> activity.getString(R.string.bankMessage81)
                "82" -> activity.getString(R.string.bankMessage82)
                "83" -> activity.getString(R.string.bankMessage83)
                "84" -> activity.getString(R.string.bankMessage84)
                "85" -> activity.getString(R.string.bankMessage85)
                "86" -> activity.getString(R.string.bankMessage86)
                "87" -> activity.getString(R.string.bankMessage87)
                "88" -> activity.getString(R.string.bankMessage88)
                "89" -> activity.getString(R.string.bankMessage89)
                "90" -> activity.getString(R.string.bankMessage90)
                "91" -> activity.getString(R.string.bankMessage91)
                "92" -> activity.getString(R.string.bankMessage92)
                "94" -> activity.getString(R.string.bankMessage94)
                "96" -> activity.getString(R.string.bankMessage96)
                "N0" -> activity.getString(R.string.bankMessageN0)
                "N1" -> activity.getString(R.string.bankMessageN1)
                "N2" -> activity.getString(R.string.bankMessageN2)
                "N3" -> activity.getString(R.string.bankMessageN3)
                "N4" -> activity.getString(R.string.bankMessageN4)
                "N5" -> activity.getString(R.string.bankMessageN5)
                "N6" -> activity.getString(R.string.bankMessageN6)
                "N7" -> activity.getString(R.string.bankMessageN7)
                "N8" -> activity.getString(R.string.bankMessageN8)
                "N9" -> activity.getString(R.string.bankMessageN9)
                "O0" -> activity.getString(R.string.bankMessageO0)
                "O1" -> activity.getString(R.string.bankMessageO1)
                "O2" -> activity.getString(R.string.bankMessageO2)
                "O3" -> activity.getString(R.string.bankMessageO3)
                "O4" -> activity.getString(R.string.bankMessageO4)
                "O6" -> activity.getString(R.string.bankMessageO6)
                "O7" -> activity.getString(R.string.bankMessageO7)
                "O8" -> activity.getString(R.string.bankMessageO8)
                "O9" -> activity.getString(R.string.bankMessageO9)
                "P0" -> activity.getString(R.string.bankMessageP0)
                "P1" -> activity.getString(R.string.bankMessageP1)
                "P2" -> activity.getString(R.string.bankMessageP2)
                "P3" -> activity.getString(R.string.bankMessageP3)
                "P4" -> activity.getString(R.string.bankMessageP4)
                "OS" -> activity.getString(R.string.bankMessageOS)
                "P6" -> activity.getString(R.string.bankMessageP6)
                "P7" -> activity.getString(R.string.bankMessageP7)
                "P8" -> activity.getString(R.string.bankMessageP8)
                "P9" -> activity.getString(R.string.bankMessageP9)
                "Q0" -> activity.getString(R.string.bankMessageQ0)
                "Q1" -> activity.getString(R.string.bankMessageQ1)
                "Q2" -> activity.getString(R.string.bankMessageQ2)
                "Q3" -> activity.getString(R.string.bankMessageQ3)
                "Q4" -> activity.getString(R.string.bankMessageQ4)
                "PS" -> activity.getString(R.string.bankMessagePS)
                "Q5" -> activity.getString(R.string.bankMessageQ5)
                "Q6" -> activity.getString(R.string.bankMessageQ6)
                "Q7" -> activity.getString(R.string.bankMessageQ7)
                "Q8" -> activity.getString(R.string.bankMessageQ8)
                "Q9" -> activity.getString(R.string.bankMessageQ9)
                "R0" -> activity.getString(R.string.bankMessageR0)
                "R1" -> activity.getString(R.string.bankMessageR1)
                "R2" -> activity.getString(R.string.bankMessageR2)
                "R3" -> activity.getString(R.string.bankMessageR3)
                "R4" -> activity.getString(R.string.bankMessageR4)
                "R5" -> activity.getString(R.string.bankMessageR5)
                "R6" -> activity.getString(R.string.bankMessageR6)
                "R7" -> activity.getString(R.string.bankMessageR7)
                "R8" -> activity.getString(R.string.bankMessageR8)
                "S4" -> activity.getString(R.string.bankMessageS4)
                "S5" -> activity.getString(R.string.bankMessageS5)
                "S6" -> activity.getString(R.string.bankMessageS6)
                "S7" -> activity.getString(R.string.bankMessageS7)
                "S8" -> activity.getString(R.string.bankMessageS8)
                "S9" -> activity.getString(R.string.bankMessageS9)
                "T1" -> activity.getString(R.string.bankMessageT1)
                "T2" -> activity.getString(R.string.bankMessageT2)
                "T3" -> activity.getString(R.string.bankMessageT3)
                "T4" -> activity.getString(R.string.bankMessageT4)
                "T5" -> activity.getString(R.string.bankMessageT5)
                "T6" -> activity.getString(R.string.bankMessageT6)
                "T7" -> activity.getString(R.string.bankMessageT7)
                "T8" -> activity.getString(R.string.bankMessageT8)
                else -> ""
            }

        /**
         * A null response returns false at once, before any field is read.
         */
        fun isValidTransStatus(transactionResponse: TransactionResponse?) =
            if (transactionResponse == null) {
                false
            } else {
                // A missing transaction or a null status becomes an empty string, which matches no
                // TransStatus name, so the result is false.
                when (transactionResponse.transaction?.transStatus ?: "") {
                    // Statuses are compared with the enum constants' names, so the incoming text
                    // must match a name exactly, case included; only these six names count as
                    // valid.
                    TransStatus.A.name,
                    TransStatus.NC.name,
                    TransStatus.C.name,
                    TransStatus.D.name,
                    TransStatus.R.name,
                    TransStatus.F.name -> true
                    else -> false
                }
            }

        /**
         * ContextCompat.getDrawable can return null when the resource can't be loaded, so callers
         * must handle a null drawable.
         */
        fun getBackgroundWhiteItemNoSelected(context: Context): Drawable? {
            return ContextCompat.getDrawable(context, R.drawable.background_white_item__no_selected)
        }

        fun getBackgroundGreenContinueButton(context: Context): Drawable? {
            return ContextCompat.getDrawable(context, R.drawable.green_btn_background_wpos)
        }

        /**
         * Returns the colour as a packed ARGB int, resolved against the given context's theme.
         */
        fun getWhiteColor(context: Context) = ContextCompat.getColor(context, R.color.colorWhite)

        /**
         * Null counts as zero, and the pattern adds a dollar sign, grouping separators and two
         * decimals: 1234.5 becomes "$1,234.50" and null becomes "$0.00". Because the format uses
         * the default locale, the grouping and decimal symbols follow the device settings.
         */
        fun amountFormat(amount: Double?) = "$%,.2f".format(amount ?: 0.0)

        /**
         * Every message goes out at debug level under the tag TG_L with an arrow prefix, so these
         * lines can be filtered together in logcat.
         */
        fun wposLog(msg: String) {
            Log.d("TG_L", "-> $msg")
        }

        /**
         * The colour comes from the design support library's resources, not from this module's R.
         */
        fun getPurpleColor(context: Context): Int {
            return ContextCompat.getColor(
                context,
                com.stella.design.support.R.color.designCoreColorPrimaryDark
            )
        }

        /**
         * imageDrawable must be a drawable resource id; a null return means it couldn't be loaded.
         */
        fun getImage(activity: Activity, imageDrawable: Int): Drawable? {
            return ContextCompat.getDrawable(activity, imageDrawable)
        }

        fun getBackgroundPurpleItemSelected(context: Context): Drawable? {
            return ContextCompat.getDrawable(context, R.drawable.background_purple_item_selected)
        }

        /**
         * Leaves msg followed by a line break as the only contents of wposLog.txt in MyFolder
         * under the external storage root, because each call deletes the earlier file first.
         */
        fun createFile(msg: String) {
            try {
                val rootPath = Environment.getExternalStorageDirectory()
                    .absolutePath + "/MyFolder/"

                val root = File(rootPath)
                // mkdirs also creates missing parent folders; its result is ignored, so if it
                // fails the error only shows up as an exception at createNewFile.
                if (!root.exists()) {
                    root.mkdirs()
                }
                val f = File(rootPath + "wposLog.txt")
                // Deleting and then recreating the file gives an empty file, so the append-mode
                // writer below starts from nothing and earlier messages are lost.
                if (f.exists()) {
                    f.delete()
                }
                f.createNewFile()
                val buf = BufferedWriter(FileWriter(f, true)) // Clase de escritura con buffer
                buf.append(msg)
                buf.newLine()
                // Closing flushes the buffered text to the file; it is skipped if append or
                // newLine throws, and the writer is then left open.
                buf.close()
            } catch (e: Exception) {
                // Any I/O or permission error is only printed, so the caller gets no sign that the
                // write failed.
                e.printStackTrace()
            }
        }

        /**
         * Joins the DF8129, DF8116 and DF8115 values of an EMV outcome, in that order, with commas
         * and skips empty ones. Although the return type is nullable, the result is never null: it
         * is an empty string when outCome is null or all three values are empty.
         */
        fun getOutCome(outCome: OutComeData?): String? {
            val sb = StringBuilder()
            if (outCome != null) {
                val df8129_msg = outCome.getDF8129_Value()
                // TextUtils.isEmpty treats null and "" alike, so a missing tag value is skipped
                // instead of appending "null".
                if (!TextUtils.isEmpty(df8129_msg)) {
                    sb.append(df8129_msg).append(",")
                }
                val df8116_msg = outCome.getDF8116_Value()
                if (!TextUtils.isEmpty(df8116_msg)) {
                    sb.append(df8116_msg).append(",")
                }
                val df8115_msg = outCome.getDF8115_Value()
                if (!TextUtils.isEmpty(df8115_msg)) {
                    // The last value gets no comma, so a trailing comma can appear only when
                    // DF8115 is empty.
                    sb.append(df8115_msg)
                }
            }
            var temp = sb.toString()
            // Removes the one trailing comma left by the first two values. For example, DF8129
            // "A", DF8116 "B" and an empty DF8115 build "A,B,", which is trimmed to "A,B".
            if (!TextUtils.isEmpty(temp) && temp.endsWith(",")) {
                temp = temp.substring(0, temp.length - 1)
            }
            return temp
        }
    }
}
