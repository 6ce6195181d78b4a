/*
 * Hilt entry-point interface installed in the activity component. The generated component
 * implements injectSimpleCancellationActivity to fill SimpleCancellationActivity's injected
 * fields.
 */
package com.fenlebex.wpos.cancellation;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * This class should only be used with Hilt.
 */
@OriginatingElement(
    topLevelClass = SimpleCancellationActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface SimpleCancellationActivity_GeneratedInjector {
  void injectSimpleCancellationActivity(SimpleCancellationActivity unsafeCastedGeneratedComponent);
}
