/*
 * Shows the saved trips in a list driven by SavedTripsViewModel and returns the chosen outcome to
 * the caller through setResult before finishing. TripsAdapter receives the view model itself, so
 * row actions go straight to it and come back here as switchResult or errors events.
 */
package galsatia.pgs.com.galsatia.features.trips

import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.injection.trips.TripsAdapter
import app.util.EventObserver
import app.util.ViewModelFactory
import com.galsatia.apps.redmountain.R
import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity
import galsatia.pgs.com.galsatia.features.login.LoginActivity
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import javax.inject.Inject

/**
 * Lists the trips stored on the device. Opening one (or removing the current one) finishes with
 * LoginActivity's result intents: an itinerary id, an inspiration code, or id -1 for none left.
 */
class SavedTripsActivity : BaseActivity() {

    @Inject
    lateinit var viewModelInjectionFactory: ViewModelFactory<SavedTripsViewModel>

    private val viewModel: SavedTripsViewModel by viewModels { viewModelInjectionFactory }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_saved_trips)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.menu_view_all)

        val adapter = TripsAdapter(viewModel)
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        viewModel.trips.observe(this, { adapter.replaceItems(it) })
        viewModel.switchResult.observe(this, EventObserver {
            // An id of -1 with a reference code means an inspiration. Every other case, including
            // -1 with an empty code, returns an itinerary intent with that id.
            if (it.itineraryId == -1L && it.refCode.isNotEmpty()) {
                setResult(Activity.RESULT_OK, LoginActivity.createInspirationIntent(it.refCode))
            } else {
                setResult(Activity.RESULT_OK, LoginActivity.createItineraryIntent(it.itineraryId, false))
            }
            finish()
        })
        viewModel.errors.observe(this, EventObserver {
            // Each error pairs a string resource with a throwable: the message is shown and the
            // throwable is logged.
            Toast.makeText(this, getString(it.first), Toast.LENGTH_SHORT).show()
            LogUtils.logThrowable(it.second)
        })
        // Loading starts only after all observers are attached, so no result is missed.
        viewModel.loadTrips()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The toolbar's up arrow acts like back and finishes without setting a result here.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
