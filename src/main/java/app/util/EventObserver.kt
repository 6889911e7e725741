package app.util

import androidx.lifecycle.Observer

/**
 * Calls the callback at most once per Event, even when LiveData re-delivers it after a
 * configuration change.
 */
class EventObserver<T>(private val onEventUnhandledContent: (T) -> Unit) : Observer<Event<T>> {
    override fun onChanged(event: Event<T>?) {
        /**
         * Only proceed if the event has never been handled
         */
        event?.getContentIfNotHandled()?.let {
            onEventUnhandledContent(it)
        }
    }
}
