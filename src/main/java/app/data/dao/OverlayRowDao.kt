/*
 * Turns an inspiration's stored overlay rows into Overlay view models, each holding its images as
 * OverlayInner items. getOverlays loads the rows ordered by position, sorts them by position
 * again, and copies title and position. It converts each row's images through toOverlayInners,
 * which sorts them by position and takes the image path from each image's asset localPath.
 */
package app.data.dao

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.RuntimeExceptionDao
import io.reactivex.Observable
import java.sql.SQLException
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import galsatia.pgs.com.galsatia.features.inspirations.model.Overlay
import galsatia.pgs.com.galsatia.features.inspirations.model.OverlayInner
import galsatia.pgs.com.galsatia.model.inspirations.OverlayImageDb
import galsatia.pgs.com.galsatia.model.inspirations.OverlayRow
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class OverlayRowDao(dao: Dao<OverlayRow, Int>) : RuntimeExceptionDao<OverlayRow, Int>(dao) {
    @Throws(SQLException::class)
    fun findOverlayRows(inspirationId: Long): List<OverlayRow> {
        return queryBuilder()
                .orderBy("position", true)
                .where()
                .eq("inspiration_id", inspirationId)
                .query()
    }

    /**
     * Always emits one item; after a query failure that item is an empty list, not an error.
     */
    fun getOverlays(inspirationId: Long): Observable<List<Overlay?>?> {
        // Stays null if the query fails, and the return below then replaces it with an empty list.
        var overlays: ArrayList<Overlay?>? = null
        try {
            val overlayRows: List<OverlayRow> = findOverlayRows(inspirationId)
            // Sorts the queried list in place by position, repeating the order the SQL already
            // applied.
            Collections.sort(overlayRows, OverlayRowComparator())
            overlays = ArrayList(overlayRows.size)
            for (i in overlayRows.indices) {
                val overlayRow = overlayRows[i]
                val overlay = Overlay()
                overlay.title = overlayRow.title
                overlay.position = overlayRow.position
                val overlayImageDbs = overlayRow.overlayImageDbs
                overlay.overlayImageDbs = toOverlayInners(overlayImageDbs)
                overlays.add(overlay)
            }
        } catch (e: SQLException) {
            LogUtils.logException(e)
        }
        return Observable.just(overlays ?: ArrayList<Overlay?>())
    }

    /**
     * Both comparators force non-null with !!, so a null element throws NullPointerException
     * during sorting.
     */
    class OverlayRowComparator : Comparator<OverlayRow?> {
        override fun compare(o1: OverlayRow?, o2: OverlayRow?): Int {
            return o1!!.position.compareTo(o2!!.position)
        }

    }

    class OverlayImageDbComparator : Comparator<OverlayImageDb?> {
        override fun compare(o1: OverlayImageDb?, o2: OverlayImageDb?): Int {
            return o1!!.position.compareTo(o2!!.position)
        }

    }

    /**
     * Sorts the passed list in place, so the caller's list is reordered too. For example, images
     * at positions 2, 0, 1 come out as OverlayInner items at positions 0, 1, 2.
     */
    fun toOverlayInners(overlayImageDbs: List<OverlayImageDb>): MutableList<OverlayInner> {
        Collections.sort(overlayImageDbs, OverlayImageDbComparator())
        val overlayInners: MutableList<OverlayInner> = ArrayList(overlayImageDbs.size)
        for (i in overlayImageDbs.indices) {
            val overlayImageDb = overlayImageDbs[i]
            val overlayInner = OverlayInner()
            overlayInner.description = overlayImageDb.description
            overlayInner.imagePath = overlayImageDb.asset.localPath
            overlayInner.position = overlayImageDb.position
            overlayInners.add(overlayInner)
        }
        return overlayInners
    }
}
