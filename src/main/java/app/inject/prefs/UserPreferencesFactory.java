package app.inject.prefs;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import h.c.c;

/**
 * Builds DownloadTaskManager from shared preferences, Gson and the application object; each get()
 * constructs a new manager over whatever the providers return.
 */
public final class UserPreferencesFactory implements c<DownloadTaskManager> {
  public final j.a.a<SharedPreferences> preferences;

  public final j.a.a<Gson> gson;

  public final j.a.a<f.s.a.a> application;

  public UserPreferencesFactory(j.a.a<SharedPreferences> preferences,
      j.a.a<Gson> gson, j.a.a<f.s.a.a> application) {
    this.preferences = preferences;
    this.gson = gson;
    this.application = application;
  }

  public static UserPreferencesFactory create(
      j.a.a<SharedPreferences> preferences, j.a.a<Gson> gson,
      j.a.a<f.s.a.a> application) {
    return new UserPreferencesFactory(preferences, gson, application);
  }

  /**
   * Argument order (preferences, gson, application) must match the DownloadTaskManager
   * constructor.
   */
  public static DownloadTaskManager newInstance(SharedPreferences preferences,
      Gson gson, f.s.a.a application) {
    return new DownloadTaskManager(preferences, gson, application);
  }

  @Override
  public DownloadTaskManager get() {
    return newInstance(preferences.get(), gson.get(), application.get());
  }
}
