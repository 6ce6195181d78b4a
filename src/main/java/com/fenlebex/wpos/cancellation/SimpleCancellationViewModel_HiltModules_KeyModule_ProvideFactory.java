/*
 * Supplies the String key for SimpleCancellationViewModel in Hilt's view-model key set, taken from
 * SimpleCancellationViewModel_HiltModules.KeyModule.provide.
 */
package com.fenlebex.wpos.cancellation;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SimpleCancellationViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static SimpleCancellationViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // checkNotNullFromProvides throws if the key module method returns null, so callers never
    // receive a null key.
    return Preconditions.checkNotNullFromProvides(SimpleCancellationViewModel_HiltModules.KeyModule.provide());
  }

  // Lazy holder: the single stateless factory is created on the first call to create and reused
  // after that.
  private static final class InstanceHolder {
    private static final SimpleCancellationViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SimpleCancellationViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
