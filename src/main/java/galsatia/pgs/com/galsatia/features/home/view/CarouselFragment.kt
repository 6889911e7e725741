/*
 * Shows the main view model's carousel itineraries in a zooming carousel over a translucent
 * background, and opens the chosen itinerary through the saved-trips view model. onViewCreated
 * registers the observer, then attaches a fresh layout manager and listeners to the RecyclerView,
 * then sets the background pivot and tap handler. Each mainData emission with a carousel list
 * installs a new adapter and scrolls to the last or second-to-last item. showCarousel and
 * hideCarousel run the same 300 ms fade-and-slide in opposite directions, and hideCarousel
 * finishes by hiding the background and trying openSingleItinerary. Background taps run whatever
 * callback setClickCallback last stored.
 */
package galsatia.pgs.com.galsatia.features.home.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.ActivityOptions
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.pgssoft.carousel.CarouselLayoutManager

import com.galsatia.apps.redmountain.R

import dagger.android.support.DaggerFragment

import com.pgssoft.carousel.CarouselZoomPostLayoutListener
import com.pgssoft.carousel.CenterScrollListener

import javax.inject.Inject

import app.util.ViewModelFactory
import app.ui.adapter.CarouselAdapter

import galsatia.pgs.com.galsatia.components.repository.model.nesting.CarouselItinerary
import galsatia.pgs.com.galsatia.features.trips.SavedTripsViewModel

class CarouselFragment : DaggerFragment() {

    /**
     * Dagger fills this in when the fragment attaches, so mainViewModel must not be read before
     * onAttach or the lateinit access throws.
     */
    @Inject
    lateinit var mainViewModelInjectionFactory: ViewModelFactory<MainViewModel>

    /**
     * Scoped to the activity, so this fragment sees the same instance and mainData as the host
     * activity.
     */
    private val mainViewModel: MainViewModel by activityViewModels({ mainViewModelInjectionFactory })

    /**
     * Starts as a no-op, so background taps do nothing until setClickCallback replaces it.
     */
    private var clickMethod = {}

    @Inject
    lateinit var savedTripsViewModelInjectionFactory: ViewModelFactory<SavedTripsViewModel>

    private val savedTripsViewModel: SavedTripsViewModel by activityViewModels({ savedTripsViewModelInjectionFactory })

    /**
     * One instance per view; setupRecyclerView creates, configures and attaches it, and the click
     * and open paths read its centerItemPosition as the current position.
     */
    private var layoutManager = CarouselLayoutManager()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_carousel, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // LiveData only delivers once the view lifecycle is started, so this registration cannot
        // fire before setupRecyclerView below attaches the layout manager.
        observeItineraries()
        setupRecyclerView()
        setupCarouselLayout()
    }

    /**
     * Despite the name, true fades the background from home_carousel_alpha to 0 and slides the
     * list from home_carousel_translate_y back to 0, while false does the reverse. The set is
     * already started when returned, so callers can only add listeners.
     */
    private fun animateCarousel(showBackground: Boolean): AnimatorSet {
        val animatorSet = AnimatorSet()
        animatorSet.play(ObjectAnimator.ofFloat(requireView().findViewById<View>(
                R.id.carousel_background_alpha), View.ALPHA, if (showBackground) {
            ResourcesCompat.getFloat(resources, R.dimen.home_carousel_alpha)
        } else {
            0f
        }, if (showBackground) {
            0f
        } else {
            ResourcesCompat.getFloat(resources, R.dimen.home_carousel_alpha)
        })).with(ObjectAnimator.ofFloat(requireView().findViewById<RecyclerView>(R.id.carousel_recycler_view),
                View.TRANSLATION_Y,
                if (showBackground) {
                    resources.getDimension(R.dimen.home_carousel_translate_y)
                } else {
                    0f
                },
                if (!showBackground) {
                    resources.getDimension(R.dimen.home_carousel_translate_y)
                } else {
                    0f
                }))
        animatorSet.duration = 300
        animatorSet.start()
        return animatorSet
    }

    /**
     * Only opens when the adapter holds exactly two items, taking the one at layoutManager.centerItemPosition.
     * The transition is skipped when that row has no bound view holder.
     */
    private fun openSingleItinerary() {
        // The cast fails if observeItineraries has not yet installed an adapter.
        val adapter = requireView().findViewById<RecyclerView>(R.id
                .carousel_recycler_view).adapter as CarouselAdapter
        if (adapter.items.size == 2) {
            val position = layoutManager.centerItemPosition
            val item = adapter.items[position] as CarouselItinerary
            val holder = requireView().findViewById<RecyclerView>(R.id
                    .carousel_recycler_view).findViewHolderForAdapterPosition(position)
            // Null when the centre row has no view holder, and openItinerary is then called
            // without a transition.
            val transitionOptions: ActivityOptions? = holder?.itemView?.let { createTransitionOptions(it) }
            savedTripsViewModel.openItinerary(item.itinerary.refNumber, false, item.itinerary.currentNestingConfiguration, true, transitionOptions)
        }
    }

    /**
     * Pairs four child views of one carousel item with transition names from string resources for
     * a shared-element activity transition.
     */
    private fun createTransitionOptions(view: View): ActivityOptions? = ActivityOptions.makeSceneTransitionAnimation(requireActivity(),
            Pair.create(view.findViewById<ImageView>(R.id.item_background_image), getString(R.string.transition_name_background)),
            Pair.create(view.findViewById<CardView>(R.id.carousel_item_header), getString(R.string.transition_name_container)),
            Pair.create(view.findViewById<ImageView>(R.id.item_logo_image), getString(R.string.transition_name_logo)),
            Pair.create(view.findViewById<TextView>(R.id.item_text), getString(R.string.transition_name_text)))

    fun showCarousel() {
        // The background may still be GONE from hideCarousel, so it is made visible before fading
        // in from alpha 0.
        requireView().findViewById<View>(R.id.carousel_background_alpha).visibility = View.VISIBLE
        animateCarousel(false)
    }

    fun hideCarousel() {
        val animatorSet = animateCarousel(true)
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            // The view goes GONE only here so the fade stays visible. Animator cancellation also
            // reports an end, so a cancelled hide still runs these two steps.
            override fun onAnimationEnd(animation: Animator) {
                requireView().findViewById<View>(R.id.carousel_background_alpha).visibility = View.GONE
                openSingleItinerary()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
    }

    private fun setupCarouselLayout() {
        (requireView().findViewById<View>(R.id.carousel_layout) as FrameLayout).pivotX = (requireView().findViewById<View>(R.id.carousel_layout) as FrameLayout).width.div(2).toFloat()
        (requireView().findViewById<View>(R.id.carousel_layout) as FrameLayout).pivotY = 0f
        // Wrapped in a lambda so the callback is read at tap time, and a later setClickCallback
        // still takes effect.
        requireView().findViewById<View>(R.id.carousel_background_alpha).setOnClickListener {
            clickMethod()
        }
    }

    private fun setupRecyclerView() {
        // A new manager is built for each view because a RecyclerView layout manager can belong to
        // only one RecyclerView, and the previous view's manager stays bound to the old list.
        layoutManager = CarouselLayoutManager()
        layoutManager.setPostLayoutListener(CarouselZoomPostLayoutListener())

        // At most three items are laid out around the centre at once.
        layoutManager.setMaxVisibleItems(3)

        requireView().findViewById<RecyclerView>(R.id.carousel_recycler_view).addOnChildAttachStateChangeListener(
                object : RecyclerView.OnChildAttachStateChangeListener {
                    override fun onChildViewAttachedToWindow(view: View) {
                        // Listeners follow attachment, so only rows currently on screen respond to
                        // taps.
                        view.setOnClickListener(itemClickListener)
                    }

                    override fun onChildViewDetachedFromWindow(view: View) {
                        view.setOnClickListener(null)
                    }
                })

        requireView().findViewById<RecyclerView>(R.id.carousel_recycler_view).layoutManager = layoutManager

        // Tells RecyclerView that adapter changes never resize it, so item updates skip a full
        // relayout of the parent.
        requireView().findViewById<RecyclerView>(R.id.carousel_recycler_view).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.carousel_recycler_view).addOnScrollListener(CenterScrollListener())
    }

    /**
     * A tap on the item at centerItemPosition opens it; a tap on any other item only scrolls the carousel to
     * that item.
     */
    private val itemClickListener = View.OnClickListener { view ->
        val position = requireView().findViewById<RecyclerView>(R.id.carousel_recycler_view)
                .getChildViewHolder(view).adapterPosition

        // adapterPosition is -1 while the adapter is updating, which never equals a valid centerItemPosition and
        // so falls to the scroll branch.
        if (position == layoutManager.centerItemPosition) {
            // Same adapter index as position here, so it indexes the item that is centred.
            val childAdapterPosition = requireView().findViewById<RecyclerView>(R.id.carousel_recycler_view).getChildAdapterPosition(view)

            val adapter = requireView().findViewById<RecyclerView>(R.id
                    .carousel_recycler_view).adapter as CarouselAdapter

            val item = adapter.items[childAdapterPosition] as CarouselItinerary

            savedTripsViewModel.openItinerary(item.itinerary.refNumber, false, item.itinerary.currentNestingConfiguration, true, createTransitionOptions(view))
        } else {
            // Scrolls to the tapped row's layout position, for example from centre 1 to a tapped
            // item at 2.
            requireView().findViewById<RecyclerView>(R.id.carousel_recycler_view).smoothScrollToPosition(layoutManager
                    .getPosition(view))
        }
    }

    fun showCarouselBackground() {
        requireView().findViewById<View>(R.id.carousel_background_alpha).visibility = View.VISIBLE
    }

    private fun observeItineraries() {
        // A null carouselItineraries leaves the previous adapter in place.
        mainViewModel.mainData.observe(viewLifecycleOwner, Observer {
            val carouselItineraries = it.carouselItineraries

            carouselItineraries?.let { carouselItineraries ->
                val adapter = CarouselAdapter(carouselItineraries)
                // Must be set before the adapter is attached, because RecyclerView rejects a
                // stable-ID change once observers are registered.
                adapter.setHasStableIds(true)
                requireView().findViewById<RecyclerView>(R.id.carousel_recycler_view).adapter = adapter
                // With one item nothing scrolls. With three items, index 2 is chosen when the
                // itinerary has a current nesting configuration, otherwise index 1.
                if (adapter.itemCount > 1) {
                    if (mainViewModel.mainData.value?.itineraryData?.itinerary?.hasCurrentNestingConfiguration() == true) {
                        requireView().findViewById<RecyclerView>(R.id.carousel_recycler_view).scrollToPosition(adapter
                                .itemCount - 1)
                    } else {
                        requireView().findViewById<RecyclerView>(R.id.carousel_recycler_view).scrollToPosition(adapter
                                .itemCount - 2)
                    }
                }
            }
        })
    }

    /**
     * Only the last callback passed in is kept, and it lives as long as this fragment.
     */
    fun setClickCallback(click: () -> Unit) {
        clickMethod = click
    }
}
