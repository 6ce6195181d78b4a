/*
 * Bundle key for the amount argument, visible only inside this file.
 */
package com.fenlebex.wpos.msi_promotion

private const val ARG_AMOUNT = "arg.amount"
