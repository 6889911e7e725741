/*
 * Screen that pages through an itinerary's daily activities in a ViewPager fed by
 * DailyActivitiesListViewModel. Launcher.start places the itinerary id in the intent. onCreate
 * styles the toolbar, registers the LiveData observers, sets the toolbar title and attaches the
 * pager adapter. It then loads the header image and asks the view model for the activities and the
 * title. The observers turn view-model output into pager items, the title, error toasts,
 * navigation and page moves, and every Rx subscription shares one CompositeDisposable that is
 * disposed in onDestroy.
 */
package galsatia.pgs.com.galsatia.features.directories.dailyactivities.view

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity
import app.directories.adapter.DailyActivitiesAdapter
import app.navigation.items.openScreen
import app.rx2.ErrorLoggingObserver
import app.ui.binding.ActivityActivitiesListBinding
import app.ui.toolbar.ToolbarStyler
import app.ui.viewutils.setToolbarTitle
import app.util.EventObserver
import app.util.ViewModelFactory
import com.bumptech.glide.RequestBuilder
import com.galsatia.apps.redmountain.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.features.directories.dailyactivities.model.DailyActivitiesListViewModel
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool

class DailyActivitiesListActivity : BaseActivity() {

    companion object Launcher {

        fun start(context: Context, itineraryId: Long) {
            val starter = Intent(context, DailyActivitiesListActivity::class.java)
            BaseActivity.putItineraryId(starter, itineraryId)
            context.startActivity(starter)
        }

    }

    @Inject
    lateinit var viewModelInjectionFactory: ViewModelFactory<DailyActivitiesListViewModel>

    val viewModel by viewModels<DailyActivitiesListViewModel> { viewModelInjectionFactory }
    private lateinit var binding:ActivityActivitiesListBinding
    private lateinit var fragmentAdapter: DailyActivitiesAdapter

    private lateinit var compositeDisposable: CompositeDisposable

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        binding = ActivityActivitiesListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()

        // The disposable is created before setToolbarTitle and loadHeaderImage run, because both
        // add their subscriptions to it.
        compositeDisposable = CompositeDisposable()
        registerObservers()

        setToolbarTitle(itineraryHolder, localDatabase.screenLabelDao, Screen.ACTIVITIES, compositeDisposable)

        // The adapter is assigned after registerObservers, and LiveData delivers only once the
        // activity is started, so the activities observer finds the adapter already set.
        fragmentAdapter = DailyActivitiesAdapter(this)
        binding.dailyActivitiesViewPager.adapter = fragmentAdapter

        setupViewModel()
    }

    override fun onDestroy() {
        compositeDisposable.dispose()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // The analytics event is sent on every resume, so each return to this screen is counted
        // again.
        viewModel.sendAnalyticsEvent(R.string.ga_event_category_screen_view, R.string.ga_daily_activity_list_activity_name)
    }

    fun loadHeaderImage() {
        itineraryHolder.getItineraryImage()
                .observeBackground(true, this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ErrorLoggingObserver<RequestBuilder<Drawable>>() {
                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    override fun onNext(fileDrawableRequestBuilder: RequestBuilder<Drawable>) {
                        // The itinerary image is drawn into the list background view rather than
                        // into the toolbar.
                        fileDrawableRequestBuilder.into(binding.dailyActivitiesListBackground)
                    }
                })
    }

    fun setupViewModel() {
        loadHeaderImage()
        // itineraryId is read from BaseActivity, and the result arrives later through the
        // observers registered in onCreate.
        viewModel.loadActivities(itineraryId)
        viewModel.loadTitle(Screen.ACTIVITIES)
    }

    fun setupToolbar() {
        setSupportActionBar(binding.includeToolbar.toolbar)
        // supportActionBar is non-null at this point because setSupportActionBar was just given
        // the toolbar.
        ToolbarStyler.setDisplayHomeAsUp(supportActionBar!!)

        TransparencyTool.setupTransparency(window, binding.contentContainer)
    }

    fun registerObservers() {
        viewModel.getActivities().observe(this, Observer {
            fragmentAdapter.updateItems(it)
        })

        viewModel.getTitle().observe(this, Observer {
            title = it
        })

        // Each error is a pair: a string resource id that is shown as a short toast, and a
        // throwable that is passed to LogUtils.
        viewModel.getErrors().observe(this, EventObserver {
            Toast.makeText(this, getString(it.first), Toast.LENGTH_SHORT).show()
            LogUtils.logThrowable(it.second)
        })

        // Each details item opens its own screen, using this activity as the context.
        viewModel.getDetails().observe(this, EventObserver {
            it.openScreen(this)
        })

        // Mode 1 steps the pager back one page unless it is already on the first page. Mode 2
        // steps forward while currentItem is below itemCount: with 3 items on page 1, it moves to
        // page 2. Any other value does nothing.
        viewModel.getViewMode().observe(this, EventObserver {
            val viewPager = binding.dailyActivitiesViewPager
            if (it == 1) {
                if (viewPager.currentItem > 0) {
                    viewPager.setCurrentItem(binding.dailyActivitiesViewPager.currentItem - 1, true)
                }
            } else if (it == 2) {
                if (viewPager.currentItem < fragmentAdapter.itemCount) {
                    viewPager.setCurrentItem(binding.dailyActivitiesViewPager.currentItem + 1, true)
                }
            }
        })
    }

}
