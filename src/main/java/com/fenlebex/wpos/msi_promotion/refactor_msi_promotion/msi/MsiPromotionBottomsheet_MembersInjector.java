/*
 * Sets the storeConfigRepository field of a MsiPromotionBottomsheet from a Provider. The
 * constructor or create captures the provider. injectMembers then asks it for a repository and
 * hands that to the static setter, which can also be called on its own.
 */
package com.fenlebex.wpos.msi_promotion.refactor_msi_promotion.msi;

import com.fenlebex.android.repository.database.repository.StoreConfigRepository;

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
public final class MsiPromotionBottomsheet_MembersInjector implements MembersInjector<MsiPromotionBottomsheet> {
  // The provider is queried afresh on every injectMembers call. Whether that yields a shared or a
  // new repository depends on how the binding is scoped.
  private final Provider<StoreConfigRepository> storeConfigRepositoryProvider;

  public MsiPromotionBottomsheet_MembersInjector(
      Provider<StoreConfigRepository> storeConfigRepositoryProvider) {
    this.storeConfigRepositoryProvider = storeConfigRepositoryProvider;
  }

  public static MembersInjector<MsiPromotionBottomsheet> create(
      Provider<StoreConfigRepository> storeConfigRepositoryProvider) {
    return new MsiPromotionBottomsheet_MembersInjector(storeConfigRepositoryProvider);
  }

  @Override
  public void injectMembers(MsiPromotionBottomsheet instance) {
    injectStoreConfigRepository(instance, storeConfigRepositoryProvider.get());
  }

  @InjectedFieldSignature("com.fenlebex.wpos.msi_promotion.refactor_msi_promotion.msi.MsiPromotionBottomsheet.storeConfigRepository")
  public static void injectStoreConfigRepository(MsiPromotionBottomsheet instance,
      StoreConfigRepository storeConfigRepository) {
    // A plain field write with no null check, so the field must be visible from this package.
    instance.storeConfigRepository = storeConfigRepository;
  }
}
