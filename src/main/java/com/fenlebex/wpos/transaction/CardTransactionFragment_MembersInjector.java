/*
 * Fills five repository fields of a CardTransactionFragment: store user, store config, terminal
 * config, reverse transaction and refund. The constructor or create keeps one Provider per field.
 * injectMembers pulls a value from each in that fixed order and hands it to a static setter that
 * assigns the field directly. Each static setter can also be called alone, which sets a single
 * field without touching the others.
 */
package com.fenlebex.wpos.transaction;

import com.fenlebex.android.repository.data.repository.RefundRepository;
import com.fenlebex.android.repository.database.repository.ReverseTransactionRepository;
import com.fenlebex.android.repository.database.repository.StoreConfigRepository;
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
public final class CardTransactionFragment_MembersInjector implements MembersInjector<CardTransactionFragment> {
  // Providers are held instead of values, so the repositories are resolved only when injectMembers
  // runs, not when this injector is built.
  private final Provider<StoreUserRepository> storeUserRepositoryProvider;

  private final Provider<StoreConfigRepository> storeConfigRepositoryProvider;

  private final Provider<TerminalConfigRepository> terminalConfigRepositoryProvider;

  private final Provider<ReverseTransactionRepository> reverseTransactionRepositoryProvider;

  private final Provider<RefundRepository> refundRepositoryProvider;

  public CardTransactionFragment_MembersInjector(
      Provider<StoreUserRepository> storeUserRepositoryProvider,
      Provider<StoreConfigRepository> storeConfigRepositoryProvider,
      Provider<TerminalConfigRepository> terminalConfigRepositoryProvider,
      Provider<ReverseTransactionRepository> reverseTransactionRepositoryProvider,
      Provider<RefundRepository> refundRepositoryProvider) {
    this.storeUserRepositoryProvider = storeUserRepositoryProvider;
    this.storeConfigRepositoryProvider = storeConfigRepositoryProvider;
    this.terminalConfigRepositoryProvider = terminalConfigRepositoryProvider;
    this.reverseTransactionRepositoryProvider = reverseTransactionRepositoryProvider;
    this.refundRepositoryProvider = refundRepositoryProvider;
  }

  // This static factory is equivalent to the constructor; callers pass the five providers in the
  // same order as the fields.
  public static MembersInjector<CardTransactionFragment> create(
      Provider<StoreUserRepository> storeUserRepositoryProvider,
      Provider<StoreConfigRepository> storeConfigRepositoryProvider,
      Provider<TerminalConfigRepository> terminalConfigRepositoryProvider,
      Provider<ReverseTransactionRepository> reverseTransactionRepositoryProvider,
      Provider<RefundRepository> refundRepositoryProvider) {
    return new CardTransactionFragment_MembersInjector(storeUserRepositoryProvider, storeConfigRepositoryProvider, terminalConfigRepositoryProvider, reverseTransactionRepositoryProvider, refundRepositoryProvider);
  }

  @Override
  public void injectMembers(CardTransactionFragment instance) {
    // The setters run in a fixed sequence. If any get throws, the fields before it keep their new
    // values and the ones after it keep whatever they held before. For example, a failure in the
    // terminal config provider leaves store user and store config set, but terminal config,
    // reverse transaction and refund untouched.
    injectStoreUserRepository(instance, storeUserRepositoryProvider.get());
    injectStoreConfigRepository(instance, storeConfigRepositoryProvider.get());
    injectTerminalConfigRepository(instance, terminalConfigRepositoryProvider.get());
    injectReverseTransactionRepository(instance, reverseTransactionRepositoryProvider.get());
    // The refund repository comes from the data repository package, unlike the other four from the
    // database package, but it is injected the same way.
    injectRefundRepository(instance, refundRepositoryProvider.get());
  }

  @InjectedFieldSignature("com.fenlebex.wpos.transaction.CardTransactionFragment.storeUserRepository")
  public static void injectStoreUserRepository(CardTransactionFragment instance,
      StoreUserRepository storeUserRepository) {
    instance.storeUserRepository = storeUserRepository;
  }

  @InjectedFieldSignature("com.fenlebex.wpos.transaction.CardTransactionFragment.storeConfigRepository")
  public static void injectStoreConfigRepository(CardTransactionFragment instance,
      StoreConfigRepository storeConfigRepository) {
    instance.storeConfigRepository = storeConfigRepository;
  }

  @InjectedFieldSignature("com.fenlebex.wpos.transaction.CardTransactionFragment.terminalConfigRepository")
  public static void injectTerminalConfigRepository(CardTransactionFragment instance,
      TerminalConfigRepository terminalConfigRepository) {
    instance.terminalConfigRepository = terminalConfigRepository;
  }

  @InjectedFieldSignature("com.fenlebex.wpos.transaction.CardTransactionFragment.reverseTransactionRepository")
  public static void injectReverseTransactionRepository(CardTransactionFragment instance,
      ReverseTransactionRepository reverseTransactionRepository) {
    instance.reverseTransactionRepository = reverseTransactionRepository;
  }

  @InjectedFieldSignature("com.fenlebex.wpos.transaction.CardTransactionFragment.refundRepository")
  public static void injectRefundRepository(CardTransactionFragment instance,
      RefundRepository refundRepository) {
    // Each setter overwrites the field with the value given, null included, so calling
    // injectMembers twice replaces all five with fresh provider results.
    instance.refundRepository = refundRepository;
  }
}
