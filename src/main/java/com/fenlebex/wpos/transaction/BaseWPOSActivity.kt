/*
 * Base of the card transaction activity: an AppCompatActivity that can hide its action bar.
 */
package com.fenlebex.wpos.transaction

import androidx.appcompat.app.AppCompatActivity

abstract class BaseWPOSActivity : AppCompatActivity() {
    fun hideToolbar() {
        supportActionBar?.hide()
    }
}
