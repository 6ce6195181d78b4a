/*
 * Turns the CardReadViewModel builder into the function CardReadViewModel.FACTORY: given the
 * thirteen values of the card screen, it returns the ViewModelProvider.Factory that builds the
 * view model from them.
 */
package com.fenlebex.wpos.util

import android.app.Activity
import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.fenlebex.android.repository.data.repository.RefundRepository
import com.fenlebex.android.repository.database.FenlebexDatabase
import com.fenlebex.android.repository.database.repository.ReverseTransactionRepository
import com.fenlebex.android.repository.logs.repository.LogsRepository
import com.fenlebex.commons.contract.transactional.TerminalTransactionType
import com.fenlebex.wpos.core.wpos.CardReadViewModel
import com.fenlebex.wpos.io.StoreConfig
import java.math.BigDecimal

/**
 * Each call of the returned function makes a new Factory that captures its thirteen arguments. For
 * example, amount 150.00 and tip 0 given here reach build unchanged every time that factory's
 * create runs.
 */
fun cardReadViewModelFactory(
    build: (Application, Activity, StoreConfig, BigDecimal, BigDecimal, String?, String?, FenlebexDatabase, LogsRepository, ReverseTransactionRepository, Int?, RefundRepository, TerminalTransactionType) -> CardReadViewModel
): (Application, Activity, StoreConfig, BigDecimal, BigDecimal, String?, String?, FenlebexDatabase, LogsRepository, ReverseTransactionRepository, Int?, RefundRepository, TerminalTransactionType) -> ViewModelProvider.Factory =
    { app, activity, storeConfig, amount, tip, description, externalId, db, logsRepository, reverseRepository, entryMode, refundRepository, type ->
        object : ViewModelProvider.Factory {
            // modelClass is used only for the cast. build runs on each create call, and Class.cast
            // throws ClassCastException when the requested class is not CardReadViewModel or a
            // supertype of it. ViewModelProvider caches the result per key, so build runs once for
            // each store and key.
            override fun <T : ViewModel> create(modelClass: Class<T>): T = modelClass.cast(
                build(app, activity, storeConfig, amount, tip, description, externalId, db, logsRepository, reverseRepository, entryMode, refundRepository, type)
            )!!
        }
    }
