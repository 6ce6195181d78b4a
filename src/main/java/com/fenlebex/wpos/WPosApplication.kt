/*
 * Open Application subclass that a host app's Application extends. It opens the commons
 * preferences at start and holds the application's one component, which the Hilt_* fragment bases
 * and EntryPointAccessors.fromApplication reach through generatedComponent().
 */
package com.fenlebex.wpos

import android.app.Application
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.fenlebex.android.repository.data.repository.RefundRepository
import com.fenlebex.android.repository.database.FenlebexDatabase
import com.fenlebex.android.repository.database.repository.ReverseTransactionRepository
import com.fenlebex.android.repository.database.repository.StoreConfigRepository
import com.fenlebex.android.repository.database.repository.StoreUserRepository
import com.fenlebex.android.repository.database.repository.TerminalConfigRepository
import com.fenlebex.commons.repository.preference.Preference
import com.fenlebex.wpos.cancellation.SimpleCancellationActivity
import com.fenlebex.wpos.cancellation.SimpleCancellationActivity_GeneratedInjector
import com.fenlebex.wpos.cancellation.SimpleCancellationFragment
import com.fenlebex.wpos.cancellation.SimpleCancellationFragment_GeneratedInjector
import com.fenlebex.wpos.cancellation.SimpleCancellationViewModel_Factory
import com.fenlebex.wpos.cancellation.SimpleCancellationViewModel_HiltModules_KeyModule_ProvideFactory
import com.fenlebex.wpos.cancellations.CancellationsActivity
import com.fenlebex.wpos.cancellations.CancellationsActivity_GeneratedInjector
import com.fenlebex.wpos.cancellations.CancellationsFragment
import com.fenlebex.wpos.cancellations.CancellationsFragment_GeneratedInjector
import com.fenlebex.wpos.cancellations.CancellationsFragment_MembersInjector
import com.fenlebex.wpos.core.FenlebexDataStore
import com.fenlebex.wpos.msi_promotion.refactor_msi_promotion.msi.MsiPromotionBottomsheet
import com.fenlebex.wpos.msi_promotion.refactor_msi_promotion.msi.MsiPromotionBottomsheet_GeneratedInjector
import com.fenlebex.wpos.msi_promotion.refactor_msi_promotion.msi.MsiPromotionBottomsheet_MembersInjector
import com.fenlebex.wpos.signature.SignatureFragment
import com.fenlebex.wpos.signature.SignatureFragment_GeneratedInjector
import com.fenlebex.wpos.signature.SignatureFragment_MembersInjector
import com.fenlebex.wpos.transaction.CardTransactionActivity
import com.fenlebex.wpos.transaction.CardTransactionActivity_GeneratedInjector
import com.fenlebex.wpos.transaction.CardTransactionFragment
import com.fenlebex.wpos.transaction.CardTransactionFragment_GeneratedInjector
import com.fenlebex.wpos.transaction.CardTransactionFragment_MembersInjector
import com.fenlebex.wpos.transaction.ResultTransactionFragment
import com.fenlebex.wpos.transaction.ResultTransactionFragment_GeneratedInjector
import com.fenlebex.wpos.transaction.ResultTransactionFragment_MembersInjector
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager
import javax.inject.Provider

open class WPosApplication : Application(), GeneratedComponentManager<Any> {
    private val component by lazy { WPosComponent(this) }

    override fun onCreate() {
        super.onCreate()
        Preference.build(this)
    }

    override fun generatedComponent(): Any = component
}

/**
 * Stands in for the component Hilt would generate: builds each repository once, on first use, and
 * fills fields through the *_MembersInjector classes. The activities have no injected fields.
 */
class WPosComponent(context: Context) : GeneratedComponent,
    FenlebexDataStore.FenlebexDataDependencies,
    CardTransactionActivity_GeneratedInjector, CardTransactionFragment_GeneratedInjector,
    ResultTransactionFragment_GeneratedInjector, SignatureFragment_GeneratedInjector,
    CancellationsActivity_GeneratedInjector, CancellationsFragment_GeneratedInjector,
    SimpleCancellationActivity_GeneratedInjector, SimpleCancellationFragment_GeneratedInjector,
    MsiPromotionBottomsheet_GeneratedInjector {

    private val db by lazy { FenlebexDatabase.getInstance(context) }
    private val storeUser = single { StoreUserRepository(db.storeUserDao()) }
    private val storeConfig = single { StoreConfigRepository(db.storeConfigDao()) }
    private val terminalConfig = single { TerminalConfigRepository(db.storeConfigDao()) }
    private val reverseTransaction = single { ReverseTransactionRepository(db.reverseTransactionDao()) }
    private val refund = single { RefundRepository() }

    private val viewModels: Map<String, Provider<out ViewModel>> = mapOf(
        SimpleCancellationViewModel_HiltModules_KeyModule_ProvideFactory.provide() to
            SimpleCancellationViewModel_Factory.create(storeUser)
    )

    private fun <T> single(make: () -> T): Provider<T> {
        val value by lazy(make)
        return Provider { value }
    }

    override fun storeUserRepository(): StoreUserRepository = storeUser.get()
    override fun storeConfigRepository(): StoreConfigRepository = storeConfig.get()

    override fun injectCardTransactionFragment(cardTransactionFragment: CardTransactionFragment) =
        CardTransactionFragment_MembersInjector.create(storeUser, storeConfig, terminalConfig, reverseTransaction, refund)
            .injectMembers(cardTransactionFragment)

    override fun injectResultTransactionFragment(resultTransactionFragment: ResultTransactionFragment) =
        ResultTransactionFragment_MembersInjector.create(storeConfig, storeUser).injectMembers(resultTransactionFragment)

    override fun injectSignatureFragment(signatureFragment: SignatureFragment) =
        SignatureFragment_MembersInjector.create(storeUser, terminalConfig).injectMembers(signatureFragment)

    override fun injectCancellationsFragment(cancellationsFragment: CancellationsFragment) =
        CancellationsFragment_MembersInjector.create(storeUser, terminalConfig).injectMembers(cancellationsFragment)

    override fun injectMsiPromotionBottomsheet(msiPromotionBottomsheet: MsiPromotionBottomsheet) =
        MsiPromotionBottomsheet_MembersInjector.create(storeConfig).injectMembers(msiPromotionBottomsheet)

    override fun injectSimpleCancellationFragment(unsafeCastedGeneratedComponent: SimpleCancellationFragment) {}
    override fun injectCardTransactionActivity(cardTransactionActivity: CardTransactionActivity) {}
    override fun injectCancellationsActivity(cancellationsActivity: CancellationsActivity) {}
    override fun injectSimpleCancellationActivity(unsafeCastedGeneratedComponent: SimpleCancellationActivity) {}

    /** Makes the view models keyed above, as HiltViewModelFactory does; others go to [delegate]. */
    fun viewModelFactory(delegate: ViewModelProvider.Factory) = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            viewModels[modelClass.name]?.get() as T? ?: delegate.create(modelClass)
    }
}
