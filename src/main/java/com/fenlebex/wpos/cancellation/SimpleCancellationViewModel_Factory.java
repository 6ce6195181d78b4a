/*
 * Dagger factory that builds SimpleCancellationViewModel from a StoreUserRepository, taking the
 * repository from its provider on each call to get.
 */
package com.fenlebex.wpos.cancellation;

import com.fenlebex.android.repository.database.repository.StoreUserRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SimpleCancellationViewModel_Factory implements Factory<SimpleCancellationViewModel> {
  // The provider is kept rather than resolved in the constructor, so the repository is requested
  // only when a view model is built.
  private final Provider<StoreUserRepository> storeUserRepositoryProvider;

  public SimpleCancellationViewModel_Factory(
      Provider<StoreUserRepository> storeUserRepositoryProvider) {
    this.storeUserRepositoryProvider = storeUserRepositoryProvider;
  }

  @Override
  public SimpleCancellationViewModel get() {
    return newInstance(storeUserRepositoryProvider.get());
  }

  // Static entry point for obtaining the factory. Each call creates a new factory that wraps the
  // given provider.
  public static SimpleCancellationViewModel_Factory create(
      Provider<StoreUserRepository> storeUserRepositoryProvider) {
    return new SimpleCancellationViewModel_Factory(storeUserRepositoryProvider);
  }

  public static SimpleCancellationViewModel newInstance(StoreUserRepository storeUserRepository) {
    return new SimpleCancellationViewModel(storeUserRepository);
  }
}
