/*
 * Activity helpers: one hides the soft keyboard from whichever view has focus; the other loads the
 * itinerary through ItineraryHolder, looks up its label for a given screen with subscription on
 * the io scheduler, and sets that label as the activity title on the main thread.
 */
package app.ui.viewutils

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import app.data.dao.ScreenLabelDao
import app.optional.Optional
import app.rx2.ErrorLoggingSingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.model.Itinerary

/**
 * Returns null when no view has focus, so callers can tell that case apart from the result of the
 * hide request itself.
 */
fun AppCompatActivity.hideKeyboard(): Boolean? {
    val focussedView = currentFocus
    if (focussedView != null) {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        val hideResult = inputMethodManager.hideSoftInputFromWindow(focussedView.windowToken, 0)
        return hideResult
    } else {
        return null
    }
}

fun AppCompatActivity.setToolbarTitle(itineraryHolder: ItineraryHolder, screenLabelsDao: ScreenLabelDao, screen: Screen, compositeDisposable: CompositeDisposable) {
    itineraryHolder.getCachedOrLoad()
            .map(Function<Itinerary, Optional<String>> { screenLabelsDao.getLabelForScreen(it.id, screen) })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ErrorLoggingSingleObserver<Optional<String>>() {

                // Adding the subscription to the caller's composite lets the caller cancel a
                // pending title update by disposing or clearing it.
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                override fun onSuccess(label: Optional<String>) {
                    // An empty label leaves the title as it was.
                    label.value?.let {
                        title = it
                    }
                }
            })
}
