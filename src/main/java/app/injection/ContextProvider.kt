/*
 * Dagger module that turns the bound Application into its application Context, then derives the
 * files-directory path, a LocalBroadcastManager and two system services from it. Every other
 * provider here takes the Context produced by provideApplicationContext as its input.
 */
package app.injection

import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import dagger.Module
import dagger.Provides

@Module
class ContextProvider {

    @Provides
    fun provideApplicationContext(application: Application): Context {
        return application.applicationContext
    }

    @Provides
    fun provideFilesDirPath(applicationContext: Context): String {
        return applicationContext.filesDir.path
    }

    @Provides
    fun provideLocalBroadcastManager(applicationContext: Context): LocalBroadcastManager {
        return LocalBroadcastManager.getInstance(applicationContext)
    }

    @Provides
    fun provideNotificationManager(applicationContext: Context): NotificationManager {
        // The cast is unchecked. If getSystemService returns null, the cast throws instead of
        // handing a null manager to the caller.
        return applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    @Provides
    fun alarmManager(applicationContext: Context): AlarmManager {
        return applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    }

}
