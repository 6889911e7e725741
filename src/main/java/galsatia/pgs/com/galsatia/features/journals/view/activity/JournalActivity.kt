package galsatia.pgs.com.galsatia.features.journals.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.ViewModelProvider
import app.journal.viewmodel.JournalViewModel
import app.ui.binding.JournalBinding
import app.util.EventObserver
import app.util.ViewModelFactory
import com.galsatia.apps.redmountain.R
import features.journals.adapter.JournalsPagerAdapter
import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity
import galsatia.pgs.com.galsatia.features.journals.service.SyncJournalService
import galsatia.pgs.com.galsatia.features.journals.view.fragment.JournalsFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import javax.inject.Inject

/**
 * The trip journal: one page of notes per itinerary day, or a single page when the itinerary has
 * no days or hides them.
 */
class JournalActivity : BaseActivity() {

    companion object {
        private const val EXTRA_CLOSEST_DAY = "EXTRA_CLOSEST_DAY"

        /** Opens the journal of [itineraryId] on the page of day number [closestDay]. */
        fun start(context: Context, itineraryId: Long, closestDay: Int) {
            val intent = Intent(context, JournalActivity::class.java)
            putItineraryId(intent, itineraryId)
            intent.putExtra(EXTRA_CLOSEST_DAY, closestDay)
            context.startActivity(intent)
        }
    }

    @Inject
    lateinit var viewModelFactory: ViewModelFactory<JournalViewModel>

    private val viewModel: JournalViewModel by viewModels { viewModelFactory }

    private lateinit var binding: JournalBinding

    /** The day pages share this activity's view model, which they get without naming a factory. */
    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory = viewModelFactory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = JournalBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar.toolbar)

        viewModel.itineraryId = itineraryId
        viewModel.dailyDataLiveData.observe(this, EventObserver { (days, itinerary, bundle) ->
            binding.viewPager.adapter = JournalsPagerAdapter(supportFragmentManager, days,
                    itinerary.isOperatorUserFeatureSbi, itinerary.isHideDays)
            if (bundle == null) {
                val closestDay = intent.getIntExtra(EXTRA_CLOSEST_DAY, 0)
                binding.viewPager.currentItem = days.indexOfFirst { it.dayNumber == closestDay }.coerceAtLeast(0)
                // The stored notes show first; their arrival starts a sync with the server.
                viewModel.loadDailyJournals(true, false)
            }
        })
        viewModel.itineraryLiveData.observe(this, EventObserver { (itinerary, bundle) ->
            // A restored activity already holds the page it had.
            if (bundle == null) {
                val fragment = JournalsFragment()
                fragment.arguments = JournalsFragment.createArgsWithOptions(itinerary.id,
                        itinerary.isOperatorUserFeatureSbi, itinerary.isHideDays)
                supportFragmentManager.beginTransaction()
                        .replace(R.id.journalSingleDayContainer, fragment)
                        .commit()
                viewModel.loadDailyJournals(true, false)
            }
        })
        viewModel.loadItineraries(savedInstanceState)
    }

    /** Makes sure the end of the sync about to start reaches [onJournalsSynced]. */
    fun prepareForSync() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /** Reloads the notes once the sync has stored what the server holds. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onJournalsSynced(event: SyncJournalService.SyncEvent) {
        viewModel.loadDailyJournals(false, false)
    }
}
