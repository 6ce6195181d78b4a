/*
 * J14: a host saves a store's credentials and MSI config through FenlebexDataStore and reads the
 * store user back, all through WPosApplication's own component.
 */
package com.fenlebex.wpos

import com.fenlebex.android.repository.database.entities.MsiConfig
import com.fenlebex.android.repository.database.entities.StoreConfig
import com.fenlebex.android.repository.database.entities.StoreUser
import com.fenlebex.wpos.core.FenlebexDataStore
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = WPosApplication::class)
class FenlebexDataStoreTest {
    @Test
    fun savesCredentialsAndMsiConfigThenReadsStoreUser() = runBlocking {
        val app = RuntimeEnvironment.getApplication() as WPosApplication
        val dataStore = FenlebexDataStore.getInstance(app)
        // The arguments follow the order of StoreUser's constructor, which the equality check
        // below relies on.
        dataStore.saveCredentials(101L, 7L, "api-key-101")
        val msiConfig = MsiConfig(false, true, false, true, false)
        dataStore.saveMsiConfig(msiConfig)

        assertEquals(StoreUser(101L, 7L, "api-key-101"), dataStore.getStoreUser())
        // The dependencies are reached through the Hilt entry point of the real application, not a
        // test component.
        val deps = EntryPointAccessors.fromApplication(app, FenlebexDataStore.FenlebexDataDependencies::class.java)
        // assertSame shows that the entry point is the app's generated component itself.
        assertSame(app.generatedComponent(), deps)
        // The expected config holds only the flags and the saved MsiConfig; its three middle
        // fields stay null.
        val msiOnTipsOff = StoreConfig(true, false, null, null, null, null, msiConfig)
        assertEquals(msiOnTipsOff, deps.storeConfigRepository().getStoreConfig())
    }
}
