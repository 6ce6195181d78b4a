/*
 * Base that MsiPromotionBottomsheet extends in place of Hilt's generated one: once attached,
 * it fills the fragment's injected fields through the application's component.
 */
package com.fenlebex.wpos.msi_promotion.refactor_msi_promotion.msi;

import android.content.Context;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import dagger.hilt.android.EntryPointAccessors;

public abstract class Hilt_MsiPromotionBottomsheet extends BottomSheetDialogFragment {
  private boolean injected = false;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (!injected) {
      injected = true;
      EntryPointAccessors.fromApplication(context, MsiPromotionBottomsheet_GeneratedInjector.class)
          .injectMsiPromotionBottomsheet((MsiPromotionBottomsheet) this);
    }
  }
}
