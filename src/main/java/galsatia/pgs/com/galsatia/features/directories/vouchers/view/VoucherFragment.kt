/*
 * Base class for the voucher detail fragments. It shares the activity's VoucherDetailsViewModel,
 * owns the view binding and the bottom menu adapter, and fixes the setup order that subclasses
 * plug into. onViewCreated creates the text adapter, calls setupViews, then calls setupHeader,
 * which loads a header image from the view model or the itinerary and then calls bindContent;
 * finally it applies transparency to contentView. Image subscriptions and the binding are released
 * in onDestroyView.
 */
package galsatia.pgs.com.galsatia.features.directories.vouchers.view

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.activityViewModels
import androidx.viewbinding.ViewBinding
import app.menu.buttons.addDownloadsForMenu
import app.inject.prefs.DownloadTaskManager
import app.directories.adapters.DirectoryTextAdapter
import app.ui.adapter.BottomMenuAdapter
import app.rx2.ErrorLoggingObserver
import com.bumptech.glide.RequestBuilder
import dagger.android.support.DaggerFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import galsatia.pgs.com.galsatia.components.bottommenu.MenuType
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder
import galsatia.pgs.com.galsatia.features.directories.vouchers.model.VoucherDetailsViewModel
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool

abstract class VoucherFragment<VB: ViewBinding> : DaggerFragment() {

    private var _binding: VB? = null
    /**
     * Reading this outside the span from assignment until onDestroyView throws a
     * NullPointerException from the !! operator.
     */
    var binding: VB
        get() = _binding!!
        set(value) {
            _binding = value
        }

    /**
     * Scoped to the host activity, so this is the same instance that VoucherDetailsActivity
     * observes.
     */
    val viewModel: VoucherDetailsViewModel by activityViewModels()

    @Inject
    lateinit var itineraryHolder: ItineraryHolder

    @Inject
    lateinit var downloadTaskManager: DownloadTaskManager

    val adapter = BottomMenuAdapter(emptyList())

    lateinit var textAdapter: DirectoryTextAdapter

    private var viewCache : HashMap<Int,View>? = null

    private var disposables = CompositeDisposable()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Created before setupViews so subclasses can use the lateinit adapter there.
        textAdapter = DirectoryTextAdapter()

        setupViews()
        setupHeader(imageView)
        TransparencyTool.setupTransparency(view = contentView)
    }

    override fun onDestroy() {
        super.onDestroy()
        clearViewCache()
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Fetches the itinerary image off the main thread and applies the Glide request on the main
     * thread. The subscription is kept in disposables so that onDestroyView can drop it.
     */
    private fun loadImage(imageView : ImageView){
        itineraryHolder.getItineraryImage()
                .observeBackground(true, requireActivity())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ErrorLoggingObserver<RequestBuilder<Drawable>>() {
                    override fun onNext(fileDrawableRequestBuilder: RequestBuilder<Drawable>) {
                        fileDrawableRequestBuilder.into(imageView)
                    }
                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }
                })
    }

    /**
     * Uses the view model's background image when a voucher is available; otherwise it loads the
     * itinerary image, but only if the view is non-null. bindContent runs in both cases.
     */
    open fun setupHeader(view : ImageView?){
        if(viewModel.isVoucherAvailable){
            viewModel.loadBackgroundImage()
        }else{
            view?.let { loadImage(it) }
        }
        bindContent()
    }

    abstract val imageView: ImageView?
    abstract val contentView: View

    fun setupDownloadMenu() {
        addDownloadsForMenu(itineraryHolder, downloadTaskManager, MenuType.VOUCHERS, adapter)
    }

    override fun onDestroyView() {
        // Cleared rather than disposed, so the container still accepts image loads after the
        // view is recreated.
        disposables.clear()
        // Set to null so the fragment keeps no view references between onDestroyView and the
        // creation of a new view.
        _binding = null
        super.onDestroyView()
    }

    abstract fun setupViews()

    abstract fun bindContent()
}
