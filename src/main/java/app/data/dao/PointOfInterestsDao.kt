/*
 * Gives ORMLite's generic CRUD for PointOfInterests rows keyed by Int and adds no queries.
 */
package app.data.dao

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.RuntimeExceptionDao
import galsatia.pgs.com.galsatia.model.location.PointOfInterests

class PointOfInterestsDao(dao: Dao<PointOfInterests, Int>) : RuntimeExceptionDao<PointOfInterests, Int>(dao)
