/*
 * Base fragment for daily activity screens: it holds a view binding that subclasses assign, shares
 * a DailyActivityDetailsViewModel scoped to the host activity, and sets the header image.
 * onViewCreated creates the text adapter, calls setupViews and then bindImage. bindImage either
 * asks the view model for the flagged background or loads the itinerary image, and then calls
 * setupContent. Image subscriptions go into one CompositeDisposable, which onDestroy disposes
 * while also clearing the binding.
 */
package galsatia.pgs.com.galsatia.features.directories.dailyactivities.view

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.activityViewModels
import androidx.viewbinding.ViewBinding
import app.directories.adapter.DirectoryTextAdapter
import app.inject.prefs.DownloadTaskManager
import app.menu.buttons.addDownloadsForMenu
import app.rx2.ErrorLoggingObserver
import app.ui.adapter.BottomMenuAdapter
import com.bumptech.glide.RequestBuilder
import dagger.android.support.DaggerFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import galsatia.pgs.com.galsatia.components.bottommenu.MenuType
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder
import galsatia.pgs.com.galsatia.features.directories.dailyactivities.model.DailyActivityDetailsViewModel
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool

abstract class DailyActivitiesFragment<VB : ViewBinding> : DaggerFragment() {

    @Inject
    lateinit var itineraryHolder: ItineraryHolder

    @Inject
    lateinit var downloadTaskManager: DownloadTaskManager

    private var _binding: VB? = null

    /**
     * Reading this throws if a subclass has not assigned it yet, or after onDestroy has cleared
     * it.
     */
    var binding: VB
        get() = _binding!!
        set(value) {
            _binding = value
        }

    internal lateinit var textAdapter: DirectoryTextAdapter
    abstract val headerImage: ImageView?
    abstract val rootView: View

    val menuCallback = BottomMenuAdapter(emptyList())
    /**
     * The view model is scoped to the activity, so every fragment hosted by the same activity
     * receives the same instance.
     */
    val viewModel: DailyActivityDetailsViewModel by activityViewModels()
    private var compositeDisposable: CompositeDisposable = CompositeDisposable()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        textAdapter = DirectoryTextAdapter()

        setupViews()
        bindImage(headerImage)

        // rootView is read here, after setupViews and bindImage, so subclasses must have it
        // available by then.
        TransparencyTool.setupTransparency(view = rootView)
    }

    abstract fun setupViews()

    abstract fun setupContent()

    /**
     * Resolves background image based on flag of background image. If there is no flagged image in
     * the activity, it uses default itinerary background image.
     */
    open fun bindImage(view: ImageView?) {
        if (viewModel.isActivityFlagged()) {
            viewModel.loadBackgroundImage()
        } else {
            view?.let { loadItineraryImage(it) }
        }
        // setupContent runs in both branches, after the image request has only been started, not
        // finished.
        setupContent()
    }

    fun loadItineraryImage(f: ImageView) {
        // Fetching runs on the io scheduler and the RequestBuilder is applied on the main thread.
        // The disposable is stored so that onDestroy can cancel a load that is still pending.
        itineraryHolder.getItineraryImage()
                .observeBackground(true, requireActivity())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ErrorLoggingObserver<RequestBuilder<Drawable>>() {
                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                    }

                    override fun onNext(fileDrawableRequestBuilder: RequestBuilder<Drawable>) {
                        fileDrawableRequestBuilder.into(f)
                    }
                })
    }

    fun attachMenu() {
        // The menu entries are built for MenuType.ACTIVITIES and delivered into menuCallback,
        // which starts with an empty list.
        addDownloadsForMenu(itineraryHolder, downloadTaskManager, MenuType.ACTIVITIES, menuCallback)
    }

    override fun onDestroy() {
        compositeDisposable.dispose()
        _binding = null
        super.onDestroy()
    }

}
