/*
 * The example host: what a point-of-sale app does around wpos and no more. It starts wpos once
 * (FenlebexPos with the store's API key, then the store's credentials), starts a screen from an
 * activity and receives the screen's result in onActivityResult.
 */
package com.fenlebex.wpos.example

import android.app.Activity
import android.content.Intent
import com.fenlebex.wpos.WPosApplication
import com.fenlebex.wpos.core.FenlebexDataStore
import com.fenlebex.wpos.core.wpos.FenlebexPos
import com.fenlebex.wpos.core.wpos.WposConfigListener
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.runBlocking
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

class HostActivity : Activity() {
    /** requestCode, resultCode and data, as onActivityResult got them. */
    var result: Triple<Int, Int, Intent?>? = null
        private set

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        result = Triple(requestCode, resultCode, data)
    }
}

/** Initialises FenlebexPos and waits for its answer, then saves the store's credentials. */
fun startWpos(app: WPosApplication, apiKey: String, storeId: Long, branchId: Long, jwt: String) {
    val config = CompletableFuture<Unit>()
    val listener = object : WposConfigListener {
        override fun onWposFinishConfig() { config.complete(Unit) }
        override fun onWposErrorConfig(e: Exception) { config.completeExceptionally(e) }
    }
    // build() keeps the first Builder of the process, so the listener is also set on the instance.
    FenlebexPos.Builder().context(app).addConfigListener(listener).setApiKey(apiKey).build()
        .apply { setConfigListener(listener) }.init()
    config.get(30, TimeUnit.SECONDS)
    runBlocking {
        FenlebexDataStore.getInstance(app).saveCredentials(storeId, branchId, apiKey)
        // The host's login keeps the store's JWT in the same store user row; saveCredentials writes none.
        val users = EntryPointAccessors.fromApplication(app, FenlebexDataStore.FenlebexDataDependencies::class.java)
            .storeUserRepository()
        users.insertStoreUser(users.getStoreUser()!!.copy(jwt = jwt))
    }
}
