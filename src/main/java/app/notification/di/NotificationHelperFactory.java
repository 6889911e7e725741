/*
 * Supplies NotificationHelper instances to Dagger by combining a Context, a SettingsPrefManager
 * and a NotificationManager. Each get() call fetches one value from each of the three providers
 * and forwards them to newInstance, which invokes the NotificationHelper constructor. This class
 * holds no helper of its own, so each get() returns a fresh object.
 */
package app.notification.di;

import android.app.NotificationManager;
import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import galsatia.pgs.com.galsatia.features.settings.prefs.SettingsPrefManager;

public final class NotificationHelperFactory implements Factory<NotificationHelper> {
  public final Provider<Context> contextProvider;

  public final Provider<SettingsPrefManager> settingsPrefManagerProvider;

  public final Provider<NotificationManager> notificationManagerProvider;

  /**
   * Holds the providers without calling them, so construction never touches the settings manager
   * or the system notification service.
   */
  public NotificationHelperFactory(Provider<Context> contextProvider,
      Provider<SettingsPrefManager> settingsPrefManagerProvider,
      Provider<NotificationManager> notificationManagerProvider) {
    this.contextProvider = contextProvider;
    this.settingsPrefManagerProvider = settingsPrefManagerProvider;
    this.notificationManagerProvider = notificationManagerProvider;
  }

  public static NotificationHelperFactory create(Provider<Context> contextProvider,
      Provider<SettingsPrefManager> settingsPrefManagerProvider,
      Provider<NotificationManager> notificationManagerProvider) {
    return new NotificationHelperFactory(contextProvider, settingsPrefManagerProvider, notificationManagerProvider);
  }

  public static NotificationHelper newInstance(Context context,
      SettingsPrefManager settingsPrefManager, NotificationManager notificationManager) {
    return new NotificationHelper(context, settingsPrefManager, notificationManager);
  }

  @Override
  public NotificationHelper get() {
    return newInstance(contextProvider.get(), settingsPrefManagerProvider.get(), notificationManagerProvider.get());
  }
}
