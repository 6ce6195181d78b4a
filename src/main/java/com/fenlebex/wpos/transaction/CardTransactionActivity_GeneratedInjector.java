/*
 * Declares the hook for filling a CardTransactionActivity's injected fields. It is installed into
 * ActivityComponent, so the activity-level component implements it.
 */
package com.fenlebex.wpos.transaction;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = CardTransactionActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface CardTransactionActivity_GeneratedInjector {
  void injectCardTransactionActivity(CardTransactionActivity cardTransactionActivity);
}
