/*
 * Code table for JournalItem.ArrowMode, a separate enum from DayIndicatorView's, filled once at
 * class initialization. Four constants receive codes 1 to 4.
 */
package app.journals.view.arrows;

import galsatia.pgs.com.galsatia.features.journals.view.model.JournalItem;

// Maps each ArrowMode ordinal to the case label used when switching on it.
public final class JournalItemArrowModeSwitchMap {

    /**
     * Length equals the enum's constant count; any constant not set below reads 0, matching none
     * of codes 1 to 4.
     */
    public static final int[] $SwitchMap$galsatia$pgs$com$galsatia$features$journals$view$model$JournalItem$ArrowMode = new int[JournalItem.ArrowMode.values().length];

    static {
        // MODE_RIGHT_DISABLED gets code 1; MODE_BOTH_ENABLED gets 4.
        $SwitchMap$galsatia$pgs$com$galsatia$features$journals$view$model$JournalItem$ArrowMode[JournalItem.ArrowMode.MODE_RIGHT_DISABLED.ordinal()] = 1;
        $SwitchMap$galsatia$pgs$com$galsatia$features$journals$view$model$JournalItem$ArrowMode[JournalItem.ArrowMode.MODE_LEFT_DISABLED.ordinal()] = 2;
        $SwitchMap$galsatia$pgs$com$galsatia$features$journals$view$model$JournalItem$ArrowMode[JournalItem.ArrowMode.MODE_BOTH_DISABLED.ordinal()] = 3;
        $SwitchMap$galsatia$pgs$com$galsatia$features$journals$view$model$JournalItem$ArrowMode[JournalItem.ArrowMode.MODE_BOTH_ENABLED.ordinal()] = 4;
    }

}
