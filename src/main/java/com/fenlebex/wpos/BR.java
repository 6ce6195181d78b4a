/*
 * Bindable ids for this module's data-binding layouts, matching DataBinderMapperImpl's InnerBrLookup.
 */
package com.fenlebex.wpos;

public class BR {
  public static final int _all = 0;

  public static final int cardTypeItem = 1;

  public static final int viewEvents = 2;

  public static final int viewModel = 3;

  public static final int viewModels = 4;
}
