/*
 * Base of CancellationsActivity: hides the action bar and swaps the fragment shown in a container.
 * Subclasses may override FragmentActivity.onAttachFragment to meet the fragments they host.
 */
package com.fenlebex.wpos.cancellations

import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

abstract class WPosActivity : AppCompatActivity() {

    fun hideToolbar() {
        supportActionBar?.hide()
    }

    fun replaceFragment(@IdRes containerId: Int, fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(containerId, fragment).commit()
    }
}
