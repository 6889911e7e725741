/*
 * Holds three lookup arrays that turn enum ordinals into small case numbers: one for
 * DownloadErrorEvent.ErrorType and two for MainSwipeManager.State. The static block fills them
 * once, when the class is first used, and any constant it does not set reads as 0.
 */
package app.home.injection;

import galsatia.pgs.com.galsatia.components.services.downloaders.events.DownloadErrorEvent;
import galsatia.pgs.com.galsatia.features.home.view.MainSwipeManager;

// Ordinal lookup tables for switches over download error types and swipe states.
public final class SwipeAndErrorSwitchMaps {
    public static final int[] $SwitchMap$galsatia$pgs$com$galsatia$components$services$downloaders$events$DownloadErrorEvent$ErrorType = new int[DownloadErrorEvent.ErrorType.values().length];
    public static final int[] $SwitchMap$galsatia$pgs$com$galsatia$features$home$view$MainSwipeManager$State;
    public static final int[] $SwitchMap$galsatia$pgs$com$galsatia$features$home$view$MainSwipeManager$State$;

    static {
        $SwitchMap$galsatia$pgs$com$galsatia$components$services$downloaders$events$DownloadErrorEvent$ErrorType[DownloadErrorEvent.ErrorType.NETWORK.ordinal()] = 1;
        $SwitchMap$galsatia$pgs$com$galsatia$components$services$downloaders$events$DownloadErrorEvent$ErrorType[DownloadErrorEvent.ErrorType.OUT_OF_MEMORY.ordinal()] = 2;
        // The first State array is created here rather than at its declaration, so it must exist
        // before the next lines index into it. UP maps to 1 and DOWN to 2, which leaves MIDDLE at
        // 0.
        $SwitchMap$galsatia$pgs$com$galsatia$features$home$view$MainSwipeManager$State = new int[MainSwipeManager.State.values().length];
        MainSwipeManager.State upState = MainSwipeManager.State.UP;
        $SwitchMap$galsatia$pgs$com$galsatia$features$home$view$MainSwipeManager$State[upState.ordinal()] = 1;
        MainSwipeManager.State downState = MainSwipeManager.State.DOWN;
        $SwitchMap$galsatia$pgs$com$galsatia$features$home$view$MainSwipeManager$State[downState.ordinal()] = 2;
        // The second State array repeats the UP and DOWN entries from the same local constants and
        // adds MIDDLE as 3. A lookup of MIDDLE therefore gives 3 here but 0 in the first array.
        $SwitchMap$galsatia$pgs$com$galsatia$features$home$view$MainSwipeManager$State$ = new int[MainSwipeManager.State.values().length];
        $SwitchMap$galsatia$pgs$com$galsatia$features$home$view$MainSwipeManager$State$[upState.ordinal()] = 1;
        $SwitchMap$galsatia$pgs$com$galsatia$features$home$view$MainSwipeManager$State$[downState.ordinal()] = 2;
        $SwitchMap$galsatia$pgs$com$galsatia$features$home$view$MainSwipeManager$State$[MainSwipeManager.State.MIDDLE.ordinal()] = 3;
    }
}
