/*
 * Hilt entry-point interface installed in the fragment component. The generated component
 * implements injectSimpleCancellationFragment to fill SimpleCancellationFragment's injected
 * fields.
 */
package com.fenlebex.wpos.cancellation;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * This class should only be used with Hilt.
 */
@OriginatingElement(
    topLevelClass = SimpleCancellationFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface SimpleCancellationFragment_GeneratedInjector {
  void injectSimpleCancellationFragment(
      SimpleCancellationFragment unsafeCastedGeneratedComponent);
}
