/*
 * Base that SignatureFragment extends in place of Hilt's generated one: once attached,
 * it fills the fragment's injected fields through the application's component.
 */
package com.fenlebex.wpos.signature;

import android.content.Context;
import androidx.fragment.app.Fragment;
import dagger.hilt.android.EntryPointAccessors;

public abstract class Hilt_SignatureFragment extends Fragment {
  private boolean injected = false;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (!injected) {
      injected = true;
      EntryPointAccessors.fromApplication(context, SignatureFragment_GeneratedInjector.class)
          .injectSignatureFragment((SignatureFragment) this);
    }
  }
}
