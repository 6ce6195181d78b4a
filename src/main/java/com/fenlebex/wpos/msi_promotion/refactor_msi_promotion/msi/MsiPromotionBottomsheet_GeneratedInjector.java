/*
 * Declares the hook for filling a MsiPromotionBottomsheet's injected fields. Because it is
 * installed into FragmentComponent, the fragment-level component implements it.
 */
package com.fenlebex.wpos.msi_promotion.refactor_msi_promotion.msi;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = MsiPromotionBottomsheet.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface MsiPromotionBottomsheet_GeneratedInjector {
  void injectMsiPromotionBottomsheet(MsiPromotionBottomsheet msiPromotionBottomsheet);
}
