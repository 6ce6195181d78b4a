/*
 * Base of SimpleCancellationActivity: puts a fragment into a container of the layout.
 */
package com.fenlebex.wpos.cancellation

import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

abstract class BaseActivity : AppCompatActivity() {

    fun addFragment(@IdRes containerId: Int, fragment: Fragment) {
        supportFragmentManager.beginTransaction().add(containerId, fragment).commit()
    }
}
