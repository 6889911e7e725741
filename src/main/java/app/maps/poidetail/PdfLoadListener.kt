package app.maps.poidetail

import android.view.View
import g.b.a.a.i.k_2
import kotlinx.android.synthetic.main.poi_detail_pdf.*

class PdfLoadListener(private val view: View, private val fragment: PdfFragment) : k_2 {
    // Passes the fragment's PDF view to onViewTouch. Does nothing while no callback is set.
    override fun a() {
        fragment.onViewTouch?.let { it(fragment.poi_detail_pdf) }
    }

}
