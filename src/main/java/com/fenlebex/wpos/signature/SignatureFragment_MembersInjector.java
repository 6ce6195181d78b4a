/*
 * Sets the two repository fields of a SignatureFragment. The constructor or create stores one
 * provider per field. injectMembers fetches a value from each and passes it to the matching static
 * setter, storeUserRepository first and terminalConfigRepository second.
 */
package com.fenlebex.wpos.signature;

import com.fenlebex.android.repository.database.repository.StoreUserRepository;
import com.fenlebex.android.repository.database.repository.TerminalConfigRepository;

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
public final class SignatureFragment_MembersInjector implements MembersInjector<SignatureFragment> {
  // Each provider is kept rather than a value, so every injectMembers call gets whatever the
  // provider returns at that moment.
  private final Provider<StoreUserRepository> storeUserRepositoryProvider;

  private final Provider<TerminalConfigRepository> terminalConfigRepositoryProvider;

  public SignatureFragment_MembersInjector(
      Provider<StoreUserRepository> storeUserRepositoryProvider,
      Provider<TerminalConfigRepository> terminalConfigRepositoryProvider) {
    this.storeUserRepositoryProvider = storeUserRepositoryProvider;
    this.terminalConfigRepositoryProvider = terminalConfigRepositoryProvider;
  }

  public static MembersInjector<SignatureFragment> create(
      Provider<StoreUserRepository> storeUserRepositoryProvider,
      Provider<TerminalConfigRepository> terminalConfigRepositoryProvider) {
    return new SignatureFragment_MembersInjector(storeUserRepositoryProvider, terminalConfigRepositoryProvider);
  }

  @Override
  public void injectMembers(SignatureFragment instance) {
    injectStoreUserRepository(instance, storeUserRepositoryProvider.get());
    // This runs after the store user field is set. If the first get throws, neither field changes;
    // if this get throws, only the store user field has been written.
    injectTerminalConfigRepository(instance, terminalConfigRepositoryProvider.get());
  }

  @InjectedFieldSignature("com.fenlebex.wpos.signature.SignatureFragment.storeUserRepository")
  public static void injectStoreUserRepository(SignatureFragment instance,
      StoreUserRepository storeUserRepository) {
    instance.storeUserRepository = storeUserRepository;
  }

  @InjectedFieldSignature("com.fenlebex.wpos.signature.SignatureFragment.terminalConfigRepository")
  public static void injectTerminalConfigRepository(SignatureFragment instance,
      TerminalConfigRepository terminalConfigRepository) {
    // Like the setter above, this is a direct assignment with no checks, and the annotation string
    // names the field it writes.
    instance.terminalConfigRepository = terminalConfigRepository;
  }
}
