/*
 * Base that SimpleCancellationFragment extends in place of Hilt's generated one: once attached,
 * it fills the fragment's injected fields through the application's component, and
 * makes its view models through that component's view-model factory.
 */
package com.fenlebex.wpos.cancellation;

import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import com.fenlebex.wpos.WPosComponent;
import dagger.hilt.android.EntryPointAccessors;

public abstract class Hilt_SimpleCancellationFragment extends Fragment {
  private boolean injected = false;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (!injected) {
      injected = true;
      EntryPointAccessors.fromApplication(context, SimpleCancellationFragment_GeneratedInjector.class)
          .injectSimpleCancellationFragment((SimpleCancellationFragment) this);
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return EntryPointAccessors.fromApplication(requireContext(), WPosComponent.class)
        .viewModelFactory(super.getDefaultViewModelProviderFactory());
  }
}
