/*
 * Fills the injected fields of a CancellationsFragment. It holds one Provider per dependency, and
 * injectMembers pulls a value from each provider and writes it straight into the fragment's field
 * through the static helpers. The store-user repository is always set before the terminal-config
 * repository. Whether get() returns a shared or a new instance depends on how each provider is
 * bound, not on this class.
 */
package com.fenlebex.wpos.cancellations;

import com.fenlebex.android.repository.database.repository.StoreUserRepository;
import com.fenlebex.android.repository.database.repository.TerminalConfigRepository;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
public final class CancellationsFragment_MembersInjector implements MembersInjector<CancellationsFragment> {
  private final Provider<StoreUserRepository> storeUserRepositoryProvider;

  private final Provider<TerminalConfigRepository> terminalConfigRepositoryProvider;

  public CancellationsFragment_MembersInjector(
      Provider<StoreUserRepository> storeUserRepositoryProvider,
      Provider<TerminalConfigRepository> terminalConfigRepositoryProvider) {
    this.storeUserRepositoryProvider = storeUserRepositoryProvider;
    this.terminalConfigRepositoryProvider = terminalConfigRepositoryProvider;
  }

  /**
   * Only stores the providers and calls none of them, so no repository is created until
   * injectMembers runs.
   */
  public static MembersInjector<CancellationsFragment> create(
      Provider<StoreUserRepository> storeUserRepositoryProvider,
      Provider<TerminalConfigRepository> terminalConfigRepositoryProvider) {
    return new CancellationsFragment_MembersInjector(storeUserRepositoryProvider, terminalConfigRepositoryProvider);
  }

  @Override
  public void injectMembers(CancellationsFragment instance) {
    injectStoreUserRepository(instance, storeUserRepositoryProvider.get());
    injectTerminalConfigRepository(instance, terminalConfigRepositoryProvider.get());
  }

  /**
   * Assigns the field directly, so that field must be non-private and visible from this package;
   * the annotation names the field this helper sets.
   */
  @InjectedFieldSignature("com.fenlebex.wpos.cancellations.CancellationsFragment.storeUserRepository")
  public static void injectStoreUserRepository(CancellationsFragment instance,
      StoreUserRepository storeUserRepository) {
    instance.storeUserRepository = storeUserRepository;
  }

  @InjectedFieldSignature("com.fenlebex.wpos.cancellations.CancellationsFragment.terminalConfigRepository")
  public static void injectTerminalConfigRepository(CancellationsFragment instance,
      TerminalConfigRepository terminalConfigRepository) {
    instance.terminalConfigRepository = terminalConfigRepository;
  }
}
