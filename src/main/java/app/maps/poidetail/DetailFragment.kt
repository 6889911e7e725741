/*
 * Builds a point-of-interest detail page from the fragment arguments: an optional image loaded by
 * Glide and a description whose URLs are clickable. A caller can set onViewTouch to learn when the
 * description is first pressed; the callback receives the nested scroll view, not the touched text
 * view.
 */
package app.maps.poidetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.ui.viewutils.setTextWithClickableUrl
import com.bumptech.glide.Glide
import com.galsatia.apps.redmountain.R
import kotlinx.android.synthetic.main.poi_detail_fragment.*
import kotlinx.android.synthetic.main.poi_detail_fragment.view.*

class DetailFragment : Fragment() {

    var onViewTouch: ((view: View) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.poi_detail_fragment, container, false)

        arguments?.let {
            view.poi_detail_image.apply {
                // The image takes up no space unless the argument holds a non-empty URL.
                visibility = if(!it.getString("FILE_URL_KEY").isNullOrEmpty()) View.VISIBLE else View.GONE
                it.getString("FILE_URL_KEY")?.let { url ->
                    Glide.with(this@DetailFragment).load(url).into(this)
                }
            }

            it.getString("DESCRIPTION_KEY")?.let {
                view.poi_detail_description.setTextWithClickableUrl(it)
            }
        }

        view.poi_detail_description.setOnTouchListener { view, event ->

            if (event.actionMasked == MotionEvent.ACTION_DOWN)
                // nestedScrollView is looked up when the touch happens, after onCreateView has
                // returned and the layout is attached.
                onViewTouch?.let { it(nestedScrollView) }

            view.performClick()

            // Returning false leaves the event unconsumed, so the text view still scrolls and
            // handles link taps.
            false
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
