/*
 * Static lookup table for DayIndicatorView.ArrowMode, filled once when the class initializes.
 * Codes 1 to 5 are fixed per constant, so a switch on the looked-up code keeps working if the
 * enum's declaration order changes.
 */
package app.journals.view.arrows;

import galsatia.pgs.com.galsatia.features.journals.view.custom.DayIndicatorView;

// Maps each ArrowMode ordinal to the case label used when switching on it.
public final class DayIndicatorArrowModeSwitchMap {

    /**
     * Sized to the enum's constant count; a constant not assigned below keeps the int default 0.
     */
    public static final int[] $SwitchMap$galsatia$pgs$com$galsatia$features$journals$view$custom$DayIndicatorView$ArrowMode = new int[DayIndicatorView.ArrowMode.values().length];

    static {
        // Index is the ordinal, value the code: MODE_BOTH_DISABLED always reads 1, wherever it is
        // declared.
        $SwitchMap$galsatia$pgs$com$galsatia$features$journals$view$custom$DayIndicatorView$ArrowMode[DayIndicatorView.ArrowMode.MODE_BOTH_DISABLED.ordinal()] = 1;
        $SwitchMap$galsatia$pgs$com$galsatia$features$journals$view$custom$DayIndicatorView$ArrowMode[DayIndicatorView.ArrowMode.MODE_LEFT_DISABLED.ordinal()] = 2;
        $SwitchMap$galsatia$pgs$com$galsatia$features$journals$view$custom$DayIndicatorView$ArrowMode[DayIndicatorView.ArrowMode.MODE_RIGHT_DISABLED.ordinal()] = 3;
        $SwitchMap$galsatia$pgs$com$galsatia$features$journals$view$custom$DayIndicatorView$ArrowMode[DayIndicatorView.ArrowMode.MODE_BOTH_ENABLED.ordinal()] = 4;
        // MODE_HIDDEN gets the last code, 5.
        $SwitchMap$galsatia$pgs$com$galsatia$features$journals$view$custom$DayIndicatorView$ArrowMode[DayIndicatorView.ArrowMode.MODE_HIDDEN.ordinal()] = 5;
    }

}
