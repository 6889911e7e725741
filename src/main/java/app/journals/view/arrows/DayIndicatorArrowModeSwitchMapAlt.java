/*
 * Second code table for the same DayIndicatorView.ArrowMode enum, filled at class initialization.
 * Its codes differ from DayIndicatorArrowModeSwitchMap's, so a code here only has meaning for the
 * switch that reads this table.
 */
package app.journals.view.arrows;

import galsatia.pgs.com.galsatia.features.journals.view.custom.DayIndicatorView;

// Maps each ArrowMode ordinal to the case label used when switching on it.
public final class DayIndicatorArrowModeSwitchMapAlt {

    /**
     * One slot per enum constant; any constant left unassigned below reads 0.
     */
    public static final int[] $SwitchMap$galsatia$pgs$com$galsatia$features$journals$view$custom$DayIndicatorView$ArrowMode = new int[DayIndicatorView.ArrowMode.values().length];

    static {
        // Here MODE_LEFT_DISABLED is 1, whereas the other table gives it 2.
        $SwitchMap$galsatia$pgs$com$galsatia$features$journals$view$custom$DayIndicatorView$ArrowMode[DayIndicatorView.ArrowMode.MODE_LEFT_DISABLED.ordinal()] = 1;
        $SwitchMap$galsatia$pgs$com$galsatia$features$journals$view$custom$DayIndicatorView$ArrowMode[DayIndicatorView.ArrowMode.MODE_BOTH_ENABLED.ordinal()] = 2;
        $SwitchMap$galsatia$pgs$com$galsatia$features$journals$view$custom$DayIndicatorView$ArrowMode[DayIndicatorView.ArrowMode.MODE_RIGHT_DISABLED.ordinal()] = 3;
        $SwitchMap$galsatia$pgs$com$galsatia$features$journals$view$custom$DayIndicatorView$ArrowMode[DayIndicatorView.ArrowMode.MODE_HIDDEN.ordinal()] = 4;
        // MODE_BOTH_DISABLED gets 5 here but 1 in the other table; mixing the two tables would
        // pick the wrong case.
        $SwitchMap$galsatia$pgs$com$galsatia$features$journals$view$custom$DayIndicatorView$ArrowMode[DayIndicatorView.ArrowMode.MODE_BOTH_DISABLED.ordinal()] = 5;
    }

}
