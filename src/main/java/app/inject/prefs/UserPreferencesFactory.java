/*
 * Builds DownloadTaskManager objects for Dagger from three providers. create wraps the providers
 * in a factory, and get pulls one value from each provider and passes them to newInstance, which
 * calls the constructor. newInstance can also be called directly with ready objects, which skips
 * the providers.
 */
package app.inject.prefs;

import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserPreferencesFactory implements Factory<DownloadTaskManager> {
  public final Provider<SharedPreferences> preferences;

  public final Provider<Gson> gson;

  /**
   * Despite its name, this provider supplies the LocalBroadcastManager, which becomes the third
   * constructor argument.
   */
  public final Provider<LocalBroadcastManager> application;

  public UserPreferencesFactory(Provider<SharedPreferences> preferences,
      Provider<Gson> gson, Provider<LocalBroadcastManager> application) {
    this.preferences = preferences;
    this.gson = gson;
    this.application = application;
  }

  public static UserPreferencesFactory create(
      Provider<SharedPreferences> preferences, Provider<Gson> gson,
      Provider<LocalBroadcastManager> application) {
    return new UserPreferencesFactory(preferences, gson, application);
  }

  public static DownloadTaskManager newInstance(SharedPreferences preferences,
      Gson gson, LocalBroadcastManager application) {
    return new DownloadTaskManager(preferences, gson, application);
  }

  /**
   * A new DownloadTaskManager is built on every call, and all three providers are asked again each
   * time. Whether two results share the same SharedPreferences, Gson or LocalBroadcastManager
   * depends on how those providers are scoped.
   */
  @Override
  public DownloadTaskManager get() {
    return newInstance(preferences.get(), gson.get(), application.get());
  }
}
