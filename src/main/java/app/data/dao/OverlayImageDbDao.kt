/*
 * Gives ORMLite's generic CRUD for OverlayImageDb rows keyed by Int and adds no queries of its
 * own.
 */
package app.data.dao

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.RuntimeExceptionDao
import galsatia.pgs.com.galsatia.model.inspirations.OverlayImageDb

class OverlayImageDbDao(dao: Dao<OverlayImageDb?, Int>) : RuntimeExceptionDao<OverlayImageDb?, Int>(dao)
