/*
 * Starts a terminal's card transaction screen for a result; each terminal module implements it.
 */
package com.fenlebex.commons.contract.transactional

import android.app.Activity

interface CardTransactionLauncher {
    fun startCardTransaction(fromActivity: Activity, args: CardTransactionArgs, requestCode: Int)
}
