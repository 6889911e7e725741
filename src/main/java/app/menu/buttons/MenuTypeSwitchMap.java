/*
 * Fills one table that maps each MenuType ordinal to a fixed case number: MAIN is 1, DAILY 2,
 * DIRECTORY 3, VOUCHERS 4 and ACTIVITIES 5. Any other constant reads as 0 because the table is
 * sized from values().length.
 */
package app.menu.buttons;

import galsatia.pgs.com.galsatia.components.bottommenu.MenuType;

public final class MenuTypeSwitchMap {
    // Ordinal lookup table for switches over MenuType
    public static final int[] $SwitchMap$galsatia$pgs$com$galsatia$components$bottommenu$MenuType = new int[MenuType.values().length];

    static {
        $SwitchMap$galsatia$pgs$com$galsatia$components$bottommenu$MenuType[MenuType.MAIN.ordinal()] = 1;
        $SwitchMap$galsatia$pgs$com$galsatia$components$bottommenu$MenuType[MenuType.DAILY.ordinal()] = 2;
        $SwitchMap$galsatia$pgs$com$galsatia$components$bottommenu$MenuType[MenuType.DIRECTORY.ordinal()] = 3;
        $SwitchMap$galsatia$pgs$com$galsatia$components$bottommenu$MenuType[MenuType.VOUCHERS.ordinal()] = 4;
        $SwitchMap$galsatia$pgs$com$galsatia$components$bottommenu$MenuType[MenuType.ACTIVITIES.ordinal()] = 5;
    }
}
