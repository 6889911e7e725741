/*
 * Maps each MainSwipeManager.Direction ordinal to a case number, so UP gives 1 and DOWN gives 2.
 * The array is sized to the enum, so any other constant reads as 0, the Java default for int.
 */
package app.home.injection;

import galsatia.pgs.com.galsatia.features.home.view.MainSwipeManager;

// Ordinal lookup table for switches over swipe directions.
public final class MainSwipeDirectionSwitchMap {
    public static final int[] $SwitchMap$galsatia$pgs$com$galsatia$features$home$view$MainSwipeManager$Direction = new int[MainSwipeManager.Direction.values().length];

    static {
        $SwitchMap$galsatia$pgs$com$galsatia$features$home$view$MainSwipeManager$Direction[MainSwipeManager.Direction.UP.ordinal()] = 1;
        $SwitchMap$galsatia$pgs$com$galsatia$features$home$view$MainSwipeManager$Direction[MainSwipeManager.Direction.DOWN.ordinal()] = 2;
    }
}
