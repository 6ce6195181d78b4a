/*
 * Sets the store config and store user repository fields of a ResultTransactionFragment.
 * Construction captures one provider per field. injectMembers then asks each provider for a value
 * and passes it to the matching static setter, store config first, then store user.
 */
package com.fenlebex.wpos.transaction;

import com.fenlebex.android.repository.database.repository.StoreConfigRepository;
import com.fenlebex.android.repository.database.repository.StoreUserRepository;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ResultTransactionFragment_MembersInjector implements MembersInjector<ResultTransactionFragment> {
  // The constructor takes this provider first and the store user provider second, the reverse of
  // SignatureFragment_MembersInjector's order. Both are positional.
  private final Provider<StoreConfigRepository> storeConfigRepositoryProvider;

  private final Provider<StoreUserRepository> storeUserRepositoryProvider;

  public ResultTransactionFragment_MembersInjector(
      Provider<StoreConfigRepository> storeConfigRepositoryProvider,
      Provider<StoreUserRepository> storeUserRepositoryProvider) {
    this.storeConfigRepositoryProvider = storeConfigRepositoryProvider;
    this.storeUserRepositoryProvider = storeUserRepositoryProvider;
  }

  public static MembersInjector<ResultTransactionFragment> create(
      Provider<StoreConfigRepository> storeConfigRepositoryProvider,
      Provider<StoreUserRepository> storeUserRepositoryProvider) {
    return new ResultTransactionFragment_MembersInjector(storeConfigRepositoryProvider, storeUserRepositoryProvider);
  }

  @Override
  public void injectMembers(ResultTransactionFragment instance) {
    injectStoreConfigRepository(instance, storeConfigRepositoryProvider.get());
    // If the store config get throws, nothing is written; if this get throws, only store config
    // has been set.
    injectStoreUserRepository(instance, storeUserRepositoryProvider.get());
  }

  @InjectedFieldSignature("com.fenlebex.wpos.transaction.ResultTransactionFragment.storeConfigRepository")
  public static void injectStoreConfigRepository(ResultTransactionFragment instance,
      StoreConfigRepository storeConfigRepository) {
    instance.storeConfigRepository = storeConfigRepository;
  }

  @InjectedFieldSignature("com.fenlebex.wpos.transaction.ResultTransactionFragment.storeUserRepository")
  public static void injectStoreUserRepository(ResultTransactionFragment instance,
      StoreUserRepository storeUserRepository) {
    // A direct assignment with no null check; the field must be reachable from this package for
    // the write to compile.
    instance.storeUserRepository = storeUserRepository;
  }
}
