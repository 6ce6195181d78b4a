/*
 * Declares the hook through which Hilt's activity-level component injects the dependencies of a
 * CancellationsActivity; the component installed for activities implements it.
 */
package com.fenlebex.wpos.cancellations;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = CancellationsActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface CancellationsActivity_GeneratedInjector {
  void injectCancellationsActivity(CancellationsActivity cancellationsActivity);
}
