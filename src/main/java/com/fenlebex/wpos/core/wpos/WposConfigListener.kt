/*
 * A callback pair signalling that configuration either finished or failed with an exception.
 */
package com.fenlebex.wpos.core.wpos

interface WposConfigListener {
    fun onWposFinishConfig()
    fun onWposErrorConfig(e: Exception)
}
