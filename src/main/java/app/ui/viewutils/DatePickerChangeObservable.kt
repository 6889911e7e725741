/*
 * Turns a DatePicker's date changes into an Observable. Each subscription initialises the picker
 * with the constructor date and installs a listener that emits one DatePickerChangeEvent per
 * change.
 */
package app.ui.viewutils

import android.widget.DatePicker
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.MainThreadDisposable

class DatePickerChangeObservable internal constructor(private val datePicker: DatePicker, private val year: Int, private val monthOfYear: Int,
                                                      private val dayOfMonth: Int) : Observable<DatePickerChangeEvent>() {

    override fun subscribeActual(observer: Observer<in DatePickerChangeEvent>) {
        val listener = DatePickerListener(observer)
        observer.onSubscribe(listener)
        // The picker holds a single listener, so a new subscription replaces the previous one and
        // only the latest subscriber receives changes.
        datePicker.init(year, monthOfYear, dayOfMonth, listener)
    }

    internal class DatePickerListener(private val observer: Observer<in DatePickerChangeEvent>) : MainThreadDisposable(), DatePicker.OnDateChangedListener {

        override fun onDateChanged(datePicker: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
            observer.onNext(DatePickerChangeEvent(year, monthOfYear, dayOfMonth))
        }

        override fun onDispose() {

        }
    }
}
