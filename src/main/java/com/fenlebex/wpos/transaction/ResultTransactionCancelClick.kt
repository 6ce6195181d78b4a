/*
 * Reads the store configuration and sets the pinpad event only when the pinpad is enabled; a
 * missing configuration closes the activity.
 */
package com.fenlebex.wpos.transaction

suspend fun onCancelClick(fragment: ResultTransactionFragment) = with(fragment) { val storeConfig = storeConfigRepository.getStoreConfig()
    if (storeConfig?.isPinpadEnable == true) {
        setPinpadEvent()
    } else {
        this.requireActivity().finish()
    } }
