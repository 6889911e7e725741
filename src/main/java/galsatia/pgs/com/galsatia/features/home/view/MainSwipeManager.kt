/*
 * Tracks a three-position panel state (UP, MIDDLE, DOWN) and publishes each transition as a (from,
 * to) pair through LiveData. Scroll events and explicit calls step the state one position at a
 * time through move. A drag that crosses halfway lifts MIDDLE to UP for a while, and the drag's
 * return to zero restores MIDDLE. Swiping can be switched on and off, but it is refused while in
 * DOWN.
 */
package galsatia.pgs.com.galsatia.features.home.view

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class MainSwipeManager {
    /**
     * Observers receive (previous, current). Setting a LiveData value must happen on the main
     * thread, so every method that publishes has to be called there.
     */
    private val stateChanges = MutableLiveData<Pair<State, State>>()
    private var currentState = State.UP
    private var previousState = State.UP
    val isStartedDown: Boolean
    private var dragTriggered = false
    private var swipeEnabled = false

    /**
     * This is false in DOWN even when swiping is enabled, so scroll events can never leave DOWN;
     * only swipeUp, move or tryCollapse can.
     */
    val isSwipeEnabled: Boolean
        get() = swipeEnabled && currentState != State.DOWN

    init {
        this.isStartedDown = currentState == State.DOWN
    }

    fun getStateChanges(): LiveData<Pair<State, State>> {
        return stateChanges
    }

    fun enableSwipe() {
        swipeEnabled = true
    }

    fun disableSwipe() {
        swipeEnabled = false
    }

    /**
     * True while a drawer drag has passed the halfway point and not yet returned to 0.
     */
    fun isAnimating(): Boolean = dragTriggered

    fun onSwipeReleased() {
        // Undoes the UP that onDragEngaged set from MIDDLE and returns to MIDDLE. Any other pair
        // only records the current state.
        if (currentState == State.UP && previousState == State.MIDDLE) {
            currentState = State.MIDDLE
            previousState = State.UP
            stateChanges.value = Pair(State.UP, State.MIDDLE)
            return
        }

        previousState = currentState
    }

    fun onDragEngaged() {
        if (currentState == State.MIDDLE) {
            previousState = currentState
            currentState = State.UP
            stateChanges.value = Pair(State.MIDDLE, State.UP)
            return
        }

        previousState = currentState
    }

    fun onDragProgress(progress: Float) {
        // Edge-triggered: a value above 0.5 engages once, and exactly 0 releases once. For
        // example, 0.6, 0.9 and 0.3 engage only once; a later 0 then releases.
        if (progress > 0.5) {
            if (!dragTriggered) {
                onDragEngaged()
                dragTriggered = true
            }
        } else if (progress == 0f) {
            if (dragTriggered) {
                onSwipeReleased()
                dragTriggered = false
            }
        }
    }

    fun onScrollDirection(direction: Int) {
        if (isSwipeEnabled) {
            // Direction 0 means up; any other value, including a negative one, means down.
            move(
                if (direction == 0) Direction.UP
                else Direction.DOWN
            )
        }
    }

    /**
     * Sets the state without publishing, so observers are not told of this change.
     */
    fun moveToMiddle() {
        previousState = State.UP
        currentState = State.MIDDLE
    }

    fun swipeUp() {
        move(Direction.UP)
    }

    /**
     * Steps one position. UP from DOWN gives MIDDLE, and UP from MIDDLE gives UP; DOWN mirrors
     * this. When already at the end, it returns without publishing.
     */
    fun move(direction: Direction) {
        when (direction) {
            Direction.UP -> {
                if (currentState == State.UP) return
                else {
                    previousState = currentState
                    if (currentState == State.DOWN) currentState = State.MIDDLE
                    else currentState = State.UP
                }
            }
            Direction.DOWN -> {
                if (currentState == State.DOWN) return
                else {
                    previousState = currentState
                    if (currentState == State.UP) currentState = State.MIDDLE
                    else currentState = State.DOWN
                }
            }
        }

        stateChanges.value = Pair(previousState, currentState)
    }

    /**
     * Acts only from DOWN. The single step up lands on MIDDLE, not UP, and the result says whether
     * a move happened.
     */
    fun tryCollapse(): Boolean {
        var collapsed = false
        if (currentState == State.DOWN) {
            move(Direction.UP)
            collapsed = true
        }

        return collapsed
    }

    enum class State {
        UP,
        MIDDLE,
        DOWN,
    }

    enum class Direction {
        UP,
        DOWN,
    }
}
