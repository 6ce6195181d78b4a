/*
 * Holds private argument keys for the amount and the six plan flags, matching the fields of
 * SetupView.
 */
package com.fenlebex.wpos.msi_promotion.refactor_msi_promotion.msi

private const val ARG_AMOUNT = "arg.amount"
private const val ARG_3MSI = "arg.3msi"
private const val ARG_6MSI = "arg.6msi"
private const val ARG_9MSI = "arg.9msi"
private const val ARG_12MSI = "arg.12msi"
private const val ARG_18MSI = "arg.18msi"
private const val ARG_24MSI = "arg.24msi"
