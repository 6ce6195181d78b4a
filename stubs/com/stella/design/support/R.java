/*
 * Stand-in for the R class of the design-system library (com.stella.design.support), which is not available here:
 * only the colour the module uses, pointing at the same colour in the module's own resources.
 */
package com.stella.design.support;

public final class R {
    public static final class color {
        public static final int designCoreColorPrimaryDark = com.fenlebex.wpos.R.color.designCoreColorPrimaryDark;
    }
}
