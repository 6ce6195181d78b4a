/*
 * Declares the hook for filling a CardTransactionFragment's injected fields. It is installed into
 * FragmentComponent, so the fragment-level component implements it.
 */
package com.fenlebex.wpos.transaction;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = CardTransactionFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface CardTransactionFragment_GeneratedInjector {
  void injectCardTransactionFragment(CardTransactionFragment cardTransactionFragment);
}
