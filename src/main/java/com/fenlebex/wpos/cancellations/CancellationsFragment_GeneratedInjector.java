/*
 * Declares the hook through which Hilt's fragment-level component injects the dependencies of a
 * CancellationsFragment; the component installed for fragments implements it.
 */
package com.fenlebex.wpos.cancellations;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = CancellationsFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface CancellationsFragment_GeneratedInjector {
  void injectCancellationsFragment(CancellationsFragment cancellationsFragment);
}
