/*
 * Base fragment for the pages of a directory screen; it shares DirectoryDetailsViewModel with the
 * host activity. Subclasses supply the binding through setBinding and provide headerImageView,
 * transparentView, setupContent and refreshContent. onViewCreated builds the text adapter, calls
 * setupContent, loads the header image (which ends with refreshContent) and applies transparency.
 * The options menu shows share or search depending on whether the directory is available. Rx
 * subscriptions for the header image are collected in disposables and cleared when the view is
 * destroyed.
 */
package galsatia.pgs.com.galsatia.features.directories.directory.view

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.activityViewModels
import androidx.viewbinding.ViewBinding
import app.menu.buttons.addDownloadsForMenu
import app.inject.prefs.DownloadTaskManager
import directory.adapter.DirectoryDetailsAdapter
import app.ui.adapter.BottomMenuAdapter
import app.rx2.ErrorLoggingObserver
import app.ui.toolbar.ScreenshotHelper
import com.bumptech.glide.RequestBuilder
import com.galsatia.apps.redmountain.R
import dagger.android.support.DaggerFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import galsatia.pgs.com.galsatia.components.bottommenu.MenuType
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder
import galsatia.pgs.com.galsatia.features.directories.directory.model.DirectoryDetailsViewModel
import galsatia.pgs.com.galsatia.utils.ui.toolbar.TransparencyTool

abstract class DirectoryFragment<VB : ViewBinding> : DaggerFragment() {

	@Inject
	lateinit var itineraryHolder: ItineraryHolder

	@Inject
	lateinit var downloadTaskManager: DownloadTaskManager

	private var binding: VB? = null

/**
 * Scoped to the activity, so this fragment and DirectoryDetailsActivity work on the same view
 * model instance.
 */
protected val viewModel: DirectoryDetailsViewModel by activityViewModels()

	protected lateinit var directoryTextAdapter: DirectoryDetailsAdapter
	/**
	 * Starts with an empty list; setupItineraryMenu passes it to addDownloadsForMenu.
	 */
	protected val selectedItems = BottomMenuAdapter(emptyList())

	private var disposables = CompositeDisposable()
	protected abstract val headerImageView: ImageView?
	protected abstract fun setupContent()
	protected abstract fun refreshContent()
	protected abstract val transparentView: View

	override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
		R.id.action_search -> {
			val context = requireActivity()
			val url = viewModel.shareUrl
			// Opens DirectorySearchActivity with viewModel.shareUrl as its argument.
			DirectorySearchActivity.start(context, url)
			true
		}
		R.id.action_share -> run {
			ScreenshotHelper.shareActivityScreenshot(requireActivity(), getString(R.string.directory))
			// The directory name is passed as a lambda rather than as a value, together with the
			// id of the loaded directory.
			viewModel.sendAnalyticsEvent(R.string.ga_event_category_share, R.string.ga_event_action_share_directory_screen, { viewModel.directoryName }, viewModel.loadedDirectoryId)
			true
		}
		else -> super.onOptionsItemSelected(item)
	}

	override fun onPrepareOptionsMenu(menu: Menu) {
		// The two conditions are opposite, so exactly one of share and search is visible.
		menu.findItem(R.id.action_share).isVisible = viewModel.isDirectoryAvailable()
		menu.findItem(R.id.action_search).isVisible = !viewModel.isDirectoryAvailable()
		super.onPrepareOptionsMenu(menu)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		directoryTextAdapter = DirectoryDetailsAdapter(viewModel)
		setupContent()
		updateHeaderImage(headerImageView)
		TransparencyTool.setupTransparency(view = transparentView)
	}

	protected fun setBinding(binding: VB?) {
		this.binding = binding
	}

	/**
	 * Throws NullPointerException if called before setBinding or after onDestroyView.
	 */
	fun getBinding(): VB = binding!!

	protected fun loadHeaderImage(view: ImageView) {
		// The image source is subscribed on the io scheduler and observed on the main thread,
		// where each emitted RequestBuilder loads into view; the subscription is kept in
		// disposables so onDestroyView can cancel it.
		itineraryHolder.getItineraryImage().observeBackground(true, requireActivity()).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(object : ErrorLoggingObserver<RequestBuilder<Drawable>>() {
					override fun onNext(fileDrawableRequestBuilder: RequestBuilder<Drawable>) {
						fileDrawableRequestBuilder.into(view)
					}

					override fun onSubscribe(d: Disposable) {
						disposables.add(d)
					}
				})
	}

	protected open fun updateHeaderImage(headerImage: ImageView?) {
		// When the directory is enabled, the view model loads the background image. Otherwise the
		// itinerary image is used, but only if a header view exists. refreshContent runs in every
		// case.
		if (viewModel.isDirectoryEnabled()) {
			viewModel.loadBackgroundImage()
		} else if (headerImage != null) {
			loadHeaderImage(headerImage)
		}
		refreshContent()
	}

	protected fun setupItineraryMenu() {
		addDownloadsForMenu(itineraryHolder, downloadTaskManager, MenuType.DIRECTORY,
				selectedItems)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Without this call, the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not
		// invoked.
		setHasOptionsMenu(true)
	}

	override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
		// Both menus are always inflated; which item shows is then decided in
		// onPrepareOptionsMenu.
		inflater.inflate(R.menu.share_white, menu)
		inflater.inflate(R.menu.search, menu)
		super.onCreateOptionsMenu(menu, inflater)
	}

	/**
	 * The binding is dropped and subscriptions disposed so no view is touched after destruction;
	 * disposables is cleared rather than disposed, so it accepts new subscriptions when the view
	 * is recreated.
	 */
	override fun onDestroyView() {
		binding = null
		disposables.clear()
		super.onDestroyView()
	}
}
