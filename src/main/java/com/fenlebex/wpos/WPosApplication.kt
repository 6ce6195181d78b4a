/*
 * Empty, open Application subclass that adds no behaviour and can be subclassed.
 */
package com.fenlebex.wpos

import android.app.Application

open class WPosApplication : Application() {
}
