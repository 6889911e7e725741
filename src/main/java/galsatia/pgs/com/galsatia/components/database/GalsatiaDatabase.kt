/*
 * An abstract Room database that exposes seven DAOs as abstract properties, which cover
 * itineraries, features, user data, links, notifications, operator info and messages. A concrete
 * subclass must supply each one.
 */
package galsatia.pgs.com.galsatia.components.database

import androidx.room.RoomDatabase
import app.data.dao.MessageDao
import app.cache.dao.NestedItineraryDao
import app.data.dao.NotificationDao
import app.data.dao.OperatorInfoDao
import app.data.dao.UserDataDao
import app.cache.dao.FeatureDao
import app.data.dao.ItineraryLinkDao

abstract class GalsatiaDatabase : RoomDatabase() {
    abstract val nestedItineraryDao: NestedItineraryDao
    abstract val featureDao: FeatureDao
    abstract val userDataDao: UserDataDao
    abstract val itineraryLinkDao: ItineraryLinkDao
    abstract val notificationDao: NotificationDao
    abstract val operatorInfoDao: OperatorInfoDao
    abstract val messageDao: MessageDao
}
