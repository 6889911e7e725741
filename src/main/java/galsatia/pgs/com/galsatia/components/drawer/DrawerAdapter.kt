/*
 * Feeds a navigation drawer ListView from an in-memory list of menu entries. The constructor
 * builds either four information entries or a full menu with dividers. insertItineraries later
 * splices dynamic entries in at a fixed index. getView picks one of three layouts: divider,
 * itinerary (any id other than -1) or plain menu entry with an optional icon.
 */
package galsatia.pgs.com.galsatia.components.drawer

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.galsatia.apps.redmountain.R

class DrawerAdapter(context: Context, displayOnlyInformation: Boolean) : BaseAdapter() {
    /**
     * Throws ClassCastException unless the context is an Activity.
     */
    private val inflater: LayoutInflater = (context as Activity).layoutInflater
    private val items: MutableList<DrawerItemModel>

    /**
     * In the full menu, index 4 is menu_view_all, so inserted entries go just before it. In the
     * information-only list, index 4 is the end.
     */
    private val insertPosition = 4

    init {
        items = if (displayOnlyInformation) {
            listOf(
                DrawerItemModel(textResId = R.string.menu_faq),
                DrawerItemModel(textResId = R.string.menu_terms),
                DrawerItemModel(textResId = R.string.menu_privacy_policy),
                DrawerItemModel(textResId = R.string.menu_about_us)
            ).toMutableList()
        } else {
            listOf(
                DrawerItemModel(
                    textResId = R.string.menu_refresh,
                    imageResId = R.drawable.ic_refresh
                ),
                DrawerItemModel(
                    textResId = R.string.menu_settings,
                    imageResId = R.drawable.ic_settings
                ),
                DrawerItemModel(textResId = R.string.divider),
                DrawerItemModel(textResId = R.string.menu_load_new, imageResId = R.drawable.ic_load),
                DrawerItemModel(textResId = R.string.menu_view_all),
                DrawerItemModel(textResId = R.string.divider, imageResId = null),
                DrawerItemModel(textResId = R.string.menu_faq),
                DrawerItemModel(textResId = R.string.menu_terms),
                DrawerItemModel(textResId = R.string.menu_privacy_policy),
                DrawerItemModel(textResId = R.string.menu_about_us)
            ).toMutableList()
        }
    }

    override fun getItem(position: Int) = items[position]

    fun insertItineraries(itineraries: List<DrawerItemModel>) {
        // Clears entries from an earlier call so that repeated calls replace them instead of
        // stacking.
        items.retainAll { i -> i.textResId != R.string.menu_previous_itinerary }
        // Removing menu_view_all is permanent: a later non-empty call does not restore it, and the
        // insert then lands before the second divider.
        if (itineraries.size < 1) items.retainAll { i -> i.textResId != R.string.menu_view_all }
        items.addAll(insertPosition, itineraries)
        notifyDataSetChanged()
    }

    override fun getCount() = items.size

    /**
     * Entries that share a text resource, such as the two dividers, get the same id.
     */
    override fun getItemId(position: Int) = getItem(position).textResId.toLong()

    /**
     * Always inflates a fresh view; convertView is not reused.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View

        val item = this.getItem(position)
        // The divider check comes first, so a divider is drawn as one even if it has an id.
        if (item.textResId == R.string.divider) view =
            inflater.inflate(R.layout.item_drawer_divider, parent, false)
        else if (item.id != -1L) {
            view = inflater.inflate(R.layout.item_drawer_itinerary, parent, false)
            val item = this.getItem(position)
            view.findViewById<TextView>(R.id.drawer_item_title).text = item.label
            // Any non-null nestingConfiguration switches the row to the nested background colour.
            if (item.nestingConfiguration != null) view.findViewById<FrameLayout>(
                R.id.itemLayout
            ).setBackgroundColor(
                view.context.getColor(R.color.drawer_itinerary_background_nested)
            )
        } else {
            view = inflater.inflate(R.layout.item_drawer, parent, false)

            val item = this.getItem(position)
            view.findViewById<TextView>(R.id.drawer_item_title).setText(item.textResId)
            if (item.imageResId != null) view.findViewById<ImageView>(R.id.drawer_item_image)
                .setImageResource(item.imageResId)
            else view.findViewById<ImageView>(R.id.drawer_item_image).visibility = View.GONE
        }

        return view
    }

    /**
     * Divider rows cannot be selected.
     */
    override fun isEnabled(position: Int) = this.getItem(position).textResId != R.string.divider

    /**
     * An id of -1 marks a static menu entry; any other id makes getView render the item as an
     * itinerary using label instead of textResId.
     */
    data class DrawerItemModel(
        val textResId: Int,
        val imageResId: Int? = null,

        val id: Long = -1,
        val refCode: String? = null,
        val label: String? = null,
        val isInspiration: Boolean = false,
        val nestingConfiguration: Long? = null
    )
}
