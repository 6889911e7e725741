/*
 * Fills a page with the nested itinerary of a location item passed in arguments: image gallery,
 * short description, feature list and long description. The gallery or feature list is hidden when
 * it has no entries. Three touch listeners report each touch-down on the long description, the
 * container or the feature list to viewClickListener, passing the fragment's NestedScrollView.
 * They return false so the touched view still handles the event. The view model is the activity's
 * shared instance and is handed to FeatureAdapter.
 */
package galsatia.pgs.com.galsatia.features.maps.view.mapdetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import com.galsatia.apps.redmountain.R
import galsatia.pgs.com.galsatia.components.GalleryView
import app.gallery.adapter.GalleryAdapter
import galsatia.pgs.com.galsatia.features.maps.MapViewModel
import galsatia.pgs.com.galsatia.features.maps.model.MapDetailItem
import app.map.adapter.FeatureAdapter

class NestedItineraryFragment: dagger.android.support.DaggerFragment() {

    /**
     * Scoped to the host activity, so this is the same MapViewModel instance other fragments of
     * that activity use.
     */
    val viewModel: MapViewModel by activityViewModels()

    /**
     * Set by the host; while null, touches are still passed on to the views but nobody is told.
     */
    var viewClickListener: ((View) -> Unit)? = null
    /**
     * One adapter per fragment instance; it is reattached to the gallery each time the view is
     * created.
     */
    private val imageAdapter = GalleryAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView =
            inflater.inflate(R.layout.nested_itinerary_view, container, false)

        // If the argument is missing or has no nestedItinerary, the inflated layout is returned
        // unchanged, with no texts or touch listeners set.
        arguments
            ?.getParcelable<MapDetailItem.LocationItem>("NESTED_ITINERARY_ARGS")
            ?.apply {
                nestedItinerary?.let { nestedItinerary ->
                    when (nestedItinerary.images.isNotEmpty()) {
                        true -> {
                            rootView.findViewById<GalleryView>(R.id.nested_itinerary_view_images).apply {
                                setAdapter(imageAdapter)
                            }
                            imageAdapter.setPictures(nestedItinerary.images)
                        }
                        false -> {
                            rootView.findViewById<GalleryView>(R.id.nested_itinerary_view_images).apply {
                                visibility = View.GONE
                            }
                        }
                    }
                    rootView.findViewById<TextView>(R.id.nested_itinerary_view_short_description).apply {
                        // A null description shows as empty text rather than the text "null".
                        text = nestedItinerary.shortDescription ?: ""
                    }
                    when (nestedItinerary.features.isNotEmpty()) {
                        true -> {
                            rootView.findViewById<RecyclerView>(R.id.nested_itinerary_view_features).apply {
                                // FeatureAdapter gets both the shared view model and the whole
                                // itinerary, not just its feature list.
                                adapter = FeatureAdapter(viewModel, nestedItinerary)
                            }
                        }
                        false -> {
                            rootView.findViewById<RecyclerView>(R.id.nested_itinerary_view_features).apply {
                                visibility = View.GONE
                            }
                        }
                    }
                    rootView.findViewById<TextView>(R.id.nested_itinerary_view_long_description).apply {
                        text = nestedItinerary.fullDescription ?: ""

                        setOnTouchListener(LongDescriptionTouchListener(rootView, this@NestedItineraryFragment))
                    }

                    rootView.findViewById<LinearLayout>(R.id.nested_itinerary_view_container).setOnTouchListener(HeaderTouchListener(rootView, this@NestedItineraryFragment))
                    // This listener is attached even when the feature list was hidden above; a
                    // hidden view receives no touches.
                    rootView.findViewById<RecyclerView>(R.id.nested_itinerary_view_features).setOnTouchListener(FeaturesTouchListener(rootView, this@NestedItineraryFragment))
                }
            }

        return rootView
    }

    /**
     * Reports touches on the long description text.
     */
    class LongDescriptionTouchListener(
        private val rootView: View,
        private val fragment: NestedItineraryFragment) : View.OnTouchListener {
        override fun onTouch(
            v: View,
            event: MotionEvent
        ): Boolean {

            // Only ACTION_DOWN triggers the callback, so a tap or a drag reports once per gesture,
            // not for every move event.
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                fragment.viewClickListener?.invoke(
                    fragment.requireView().findViewById<NestedScrollView>(R.id.nestedScrollView)
                )
            }

            // Runs for every event of the gesture, not just the touch-down.
            v.performClick()
            // Returning false leaves the event unconsumed, so the view's own touch handling still
            // runs.
            return false
        }
    }

    /**
     * Same reporting as LongDescriptionTouchListener, bound to the container layout.
     */
    class HeaderTouchListener(
        private val rootView: View,
        private val fragment: NestedItineraryFragment) : View.OnTouchListener {
        override fun onTouch(
            v: View,
            event: MotionEvent
        ): Boolean {

            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                fragment.viewClickListener?.invoke(
                    fragment.requireView().findViewById<NestedScrollView>(R.id.nestedScrollView)
                )
            }

            v.performClick()
            return false
        }
    }

    /**
     * Same reporting as LongDescriptionTouchListener, bound to the feature list.
     */
    class FeaturesTouchListener(
        private val rootView: View,
        private val fragment: NestedItineraryFragment) : View.OnTouchListener {
        override fun onTouch(
            v: View,
            event: MotionEvent
        ): Boolean {

            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                fragment.viewClickListener?.invoke(
                    fragment.requireView().findViewById<NestedScrollView>(R.id.nestedScrollView)
                )
            }

            v.performClick()
            return false
        }
    }
}
