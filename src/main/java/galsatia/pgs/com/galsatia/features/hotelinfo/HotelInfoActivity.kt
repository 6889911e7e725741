/*
 * Shows the hotel information screen for one itinerary and lets the user act on its contact
 * details, links and features. onCreate builds the view binding and toolbar, subscribes to the
 * view model's LiveData, starts the background image stream, then asks the view model for the
 * title and hotel info. Each hotel info value arriving on that LiveData is drawn by
 * renderHotelInfo, and feature button taps come back from the view model as events that open
 * FeaturesActivity. compositeDisposable holds the background image subscription from onCreate
 * until onDestroy. The share menu item takes a screenshot and logs an analytics event.
 */
package galsatia.pgs.com.galsatia.features.hotelinfo

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity
import app.browser.openUrl
import app.ui.binding.HotelInfoBinding
import app.hotel.model.HotelInfo
import app.maps.di.MapLauncher
import app.map.adapter.FeatureAdapter
import app.rx2.ErrorLoggingObserver
import app.util.EventObserver
import app.util.ViewModelFactory
import app.ui.toolbar.ScreenshotHelper
import app.ui.toolbar.ToolbarStyler
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.galsatia.apps.redmountain.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.features.itineraryfeatures.FeaturesActivity
import galsatia.pgs.com.galsatia.features.maps.model.NestedItinerary
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool

class HotelInfoActivity : BaseActivity() {

    private lateinit var binding: HotelInfoBinding

    @Inject
    lateinit var viewModelInjectionFactory: ViewModelFactory<HotelInfoViewModel>
    private val viewModel: HotelInfoViewModel by viewModels {viewModelInjectionFactory}

    private lateinit var compositeDisposable: CompositeDisposable

    companion object {
        /**
         * Builds an explicit intent for this screen and stores the itinerary id on it through the
         * BaseActivity helper before starting it.
         */
        fun launch(context: Context, itineraryId: Long) {
            val intent = Intent(context, HotelInfoActivity::class.java)
            BaseActivity.putItineraryId(intent, itineraryId)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = HotelInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        // compositeDisposable has to exist before loadBackgroundImage runs, because that
        // subscription's onSubscribe adds itself to it.
        compositeDisposable = CompositeDisposable()
        registerObservers()
        loadBackgroundImage()
        viewModel.loadTitle(Screen.HOTEL_INFO)
        viewModel.loadHotelInfo()
    }

    private fun registerObservers() {
        // A loaded title replaces the Activity title that the toolbar shows.
        viewModel.title.observe(this, Observer { title = it })
        viewModel.hotelInfo.observe(this, Observer { renderHotelInfo(it) })
        // Each error is a pair of a string resource id, shown as a short toast, and the Throwable,
        // which is logged.
        viewModel.errors.observe(this, EventObserver {
            Toast.makeText(this, getString(it.first), Toast.LENGTH_SHORT).show()
            LogUtils.logThrowable(it.second)
        })
        viewModel.openFeatureEvents.observe(this, EventObserver {
            // The same itinerary id is passed twice to FeaturesActivity.start.
            FeaturesActivity.start(this, it, it)
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Adds the share action, which onOptionsItemSelected handles by sharing a screenshot.
        menuInflater.inflate(R.menu.share_white, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_share -> {
                shareScreenshot()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // Sent on every resume, so returning to this screen from another one logs another screen
        // view.
        viewModel.sendAnalyticsEvent(R.string.ga_event_category_screen_view, R.string.ga_hotel_info_activity_name)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the background image subscription, so a late image is not loaded into a view of a
        // destroyed Activity.
        compositeDisposable.dispose()
    }

    private fun renderHotelInfo(hotelInfo: HotelInfo) {
        Glide.with(this).load(hotelInfo.logoImagePath).into(binding.logo.imageView)
        binding.hotelInfoIntro.text = hotelInfo.intro
        binding.hotelInfoAddress.text = hotelInfo.address
        // The address is clickable only when the hotel has a location id, which is converted with
        // toInt before it goes to the map launcher.
        hotelInfo.locationId?.toInt()?.let { locationId ->
            binding.hotelInfoAddress.setOnClickListener {
                MapLauncher.openMap(this, itineraryHolder.getDownloadTask(), itineraryId, locationId)
            }
        }

        // A tap opens the phone number as a tel: URI through ACTION_VIEW.
        hotelInfo.phoneNumber?.let { phoneNumber ->
            binding.hotelInfoPhone.text = phoneNumber
            binding.hotelInfoPhone.setOnClickListener {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("tel:$phoneNumber")))
            }
        }

        // A tap opens the address as a mailto: URI through ACTION_VIEW.
        hotelInfo.email?.let { email ->
            binding.hotelInfoEmail.text = email
            binding.hotelInfoEmail.setOnClickListener {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("mailto:$email")))
            }
        }
        hotelInfo.website?.let { website ->
            if (website.isNotBlank()) {
                // The website is shown without its http(s) scheme
                binding.hotelInfoWebsite.text = website.replace(Regex("^(http[s]?://)"), "")
                binding.hotelInfoWebsite.setOnClickListener { openUrl(website) }
            }
        }

        // Each icon is hidden when its URL is null or blank and shown with a click handler
        // otherwise.
        bindSocialLink(binding.hotelInfoFacebook, hotelInfo.facebookUrl)
        bindSocialLink(binding.hotelInfoInstagram, hotelInfo.instagramUrl)
        bindSocialLink(binding.hotelInfoTwitter, hotelInfo.twitterUrl)

        // The features list is filled only when both features and itineraryId are present,
        // otherwise it keeps whatever it showed before.
        if (hotelInfo.features != null && hotelInfo.itineraryId != null) {
            val nestedItinerary = NestedItinerary(
                hotelInfo.itineraryId,
                null,
                hotelInfo.nestedFullDescription,
                emptyList(),
                hotelInfo.features)
            // The view model goes to the adapter as its ButtonCallback, so feature taps can reach
            // onButtonTapped and come back through openFeatureEvents.
            binding.hotelInfoFeatures.adapter = FeatureAdapter(viewModel, nestedItinerary, true)
            // The long description is hidden when it is null and shown otherwise.
            binding.hotelInfoNestedLongDescription.visibility = when (hotelInfo.nestedFullDescription) {
                null -> View.GONE
                else -> View.VISIBLE
            }
            binding.hotelInfoNestedLongDescription.text = hotelInfo.nestedFullDescription
        }
    }

    /**
     * Both branches set visibility, so rendering again without a URL hides an icon that an earlier
     * render showed.
     */
    private fun bindSocialLink(imageView: ImageView, url: String?) {
        if (url.isNullOrBlank()) {
            imageView.visibility = View.GONE
        } else {
            imageView.setOnClickListener { openUrl(url) }
            imageView.visibility = View.VISIBLE
        }
    }

    private fun loadBackgroundImage() {
        // Each RequestBuilder emitted by the itinerary image stream is built on the IO scheduler
        // and loaded into the background view on the main thread.
        itineraryHolder.getItineraryImage()
            .observeBackground(true, this)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ErrorLoggingObserver<RequestBuilder<Drawable>>() {

            override fun onNext(fileDrawableRequestBuilder: RequestBuilder<Drawable>) {
                fileDrawableRequestBuilder.into(binding.hotelInfoBackground)
            }

            override fun onSubscribe(d: Disposable) {
                compositeDisposable.add(d)
            }
        })
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar.toolbar)
        // The non-null assertion relies on setSupportActionBar just above having installed the
        // toolbar as the action bar.
        ToolbarStyler.setDisplayHomeAsUp(supportActionBar!!)
        TransparencyTool.setupTransparency(window, binding.contentContainer)
    }

    private fun shareScreenshot() {
        ScreenshotHelper.shareActivityScreenshot(this, getString(R.string.hotel_info))
        // The label lambda reads refNumberPrefix from the itinerary and yields null when there is
        // no itinerary.
        viewModel.sendAnalyticsEvent(R.string.ga_event_category_share, R.string.ga_event_action_share_hotel_info) { it?.refNumberPrefix }
    }
}
