/*
 * Hilt's modules for SimpleCancellationViewModel. KeyModule.provide gives the key, the class's full
 * name, under which the component's view-model factory makes this view model.
 */
package com.fenlebex.wpos.cancellation;

import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.hilt.codegen.OriginatingElement;
import dagger.multibindings.IntoSet;

@OriginatingElement(
    topLevelClass = SimpleCancellationViewModel.class
)
public final class SimpleCancellationViewModel_HiltModules {
  private SimpleCancellationViewModel_HiltModules() {
  }

  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.fenlebex.wpos.cancellation.SimpleCancellationViewModel";
    }
  }
}
