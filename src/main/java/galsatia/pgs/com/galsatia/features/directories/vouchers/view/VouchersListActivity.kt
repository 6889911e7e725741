/*
 * Shows the vouchers of one itinerary as a list over a background image loaded for that itinerary.
 * start() stores the itinerary id in the launch intent, and initViewModel() reads it back through
 * itineraryId. onCreate() runs its steps in a fixed order: toolbar, then the disposable container,
 * then the LiveData observers, then the adapter, and last the loads. Results come back through the
 * view model's LiveData streams to the adapter, the title, toasts or screen navigation. The single
 * image subscription is kept in compositeDisposable and released in onDestroy().
 */
package galsatia.pgs.com.galsatia.features.directories.vouchers.view

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity
import app.directories.adapters.ItemSpacingDecoration
import app.directories.adapters.VouchersAdapter
import app.navigation.items.openScreen
import app.rx2.ErrorLoggingObserver
import app.ui.binding.VouchersListBinding
import app.ui.toolbar.ToolbarStyler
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
import galsatia.pgs.com.galsatia.features.directories.vouchers.model.VouchersListViewModel
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool

class VouchersListActivity : BaseActivity() {
    companion object {
        /**
         * The id is attached through BaseActivity.putItineraryId, so the new activity can read it
         * back as itineraryId when it calls loadVouchers.
         */
        fun start(context: Context, id: Long) {
            Intent(context, VouchersListActivity::class.java).let {
                BaseActivity.putItineraryId(it, id)
                context.startActivity(it)
            }
        }
    }

    private lateinit var binding: VouchersListBinding

    @Inject
    lateinit var viewModelInjectionFactory: ViewModelFactory<VouchersListViewModel>

    /**
     * The delegate is lazy, and its first access is in observeViewModel() during onCreate(), so
     * viewModelInjectionFactory must already be injected by then.
     */
    private val viewModel: VouchersListViewModel by viewModels { viewModelInjectionFactory }

    private lateinit var itemAdapter: VouchersAdapter

    private lateinit var compositeDisposable: CompositeDisposable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = VouchersListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()

        // This must exist before initViewModel() calls loadImage(), because that subscription's
        // onSubscribe adds itself to this container.
        compositeDisposable = CompositeDisposable()

        // The observers are registered before itemAdapter is assigned. This still works because
        // LiveData dispatches only once the lifecycle is STARTED, which is after onCreate()
        // returns, so the vouchers lambda sees an initialized adapter.
        observeViewModel()

        itemAdapter = VouchersAdapter(viewModel)
        val itemDecorator = ItemSpacingDecoration(this, R.dimen.vouchers_list_column_padding)
        binding.vouchersList.addItemDecoration(itemDecorator)
        binding.vouchersList.adapter = itemAdapter

        initViewModel()
    }

    override fun onDestroy() {
        // Disposing first stops any pending image callback from writing into the binding after the
        // activity is torn down.
        compositeDisposable.dispose()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        // This runs on every resume, not once per creation, so coming back from a voucher's
        // details screen records the screen view again.
        viewModel.sendAnalyticsEvent(
            category = R.string.ga_event_category_screen_view,
            action = R.string.ga_voucher_list_activity_name)
    }

    private fun initViewModel() {
        loadImage()
        viewModel.loadVouchers(itineraryId)
        viewModel.loadTitle(Screen.VOUCHERS)
    }

    private fun loadImage() {
        // The image request is built on the io scheduler but delivered on the main thread, because
        // Glide's into() must be called on the main thread.
        itineraryHolder.getItineraryImage().observeBackground(true, this)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ErrorLoggingObserver<RequestBuilder<Drawable>>() {
                override fun onNext(fileDrawableRequestBuilder: RequestBuilder<Drawable>) {
                    fileDrawableRequestBuilder.into(binding.vouchersListBackground)
                }

                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }
            })
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar.toolbar)
        // The !! is satisfied because setSupportActionBar was called on the line above.
        ToolbarStyler.setDisplayHomeAsUp(supportActionBar!!)
        TransparencyTool
            .setupTransparency(window, binding.contentContainer)
    }

    private fun observeViewModel() {
        viewModel.vouchers.observe(this, Observer { itemAdapter.setVouchers(it) })

        viewModel.title.observe(this, Observer { title = it })

        // The first value of each error pair is a string resource shown as a toast, and the second
        // is the throwable that is logged.
        viewModel.errors.observe(this, EventObserver {
            Toast.makeText(this, getString(it.first), Toast.LENGTH_SHORT).show()
            LogUtils.logThrowable(it.second)
        })

        // Each voucher-details event opens its own screen, using this activity as the context.
        viewModel.voucherDetails.observe(this, EventObserver {
            it.openScreen(context = this)
        })
    }
}
