/*
 * Builds DownloadServiceStarter objects for Dagger. The factory stores a Context provider and a
 * DownloadTaskManager provider, and get reads both and calls the constructor through newInstance,
 * producing a new starter each time.
 */
package app.inject.services;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.inject.prefs.DownloadTaskManager;

public final class TokenStoreFactory implements Factory<DownloadServiceStarter> {
  public final Provider<Context> context;

  /**
   * syncProvider supplies the DownloadTaskManager, which is passed as the second constructor
   * argument.
   */
  public final Provider<DownloadTaskManager> syncProvider;

  public TokenStoreFactory(Provider<Context> context,
      Provider<DownloadTaskManager> syncProvider) {
    this.context = context;
    this.syncProvider = syncProvider;
  }

  public static TokenStoreFactory create(Provider<Context> context,
      Provider<DownloadTaskManager> syncProvider) {
    return new TokenStoreFactory(context, syncProvider);
  }

  public static DownloadServiceStarter newInstance(Context context,
      DownloadTaskManager syncProvider) {
    return new DownloadServiceStarter(context, syncProvider);
  }

  @Override
  public DownloadServiceStarter get() {
    return newInstance(context.get(), syncProvider.get());
  }
}
