package app.inject.services;

import android.content.Context;

import h.c.c;

import app.inject.prefs.DownloadTaskManager;

/**
 * Builds DownloadServiceStarter although the class is named for a token store; the name does not
 * describe the produced type.
 */
public final class TokenStoreFactory implements c<DownloadServiceStarter> {
  public final j.a.a<Context> context;

  public final j.a.a<DownloadTaskManager> syncProvider;

  public TokenStoreFactory(j.a.a<Context> context,
      j.a.a<DownloadTaskManager> syncProvider) {
    this.context = context;
    this.syncProvider = syncProvider;
  }

  public static TokenStoreFactory create(j.a.a<Context> context,
      j.a.a<DownloadTaskManager> syncProvider) {
    return new TokenStoreFactory(context, syncProvider);
  }

  public static DownloadServiceStarter newInstance(Context context,
      DownloadTaskManager syncProvider) {
    return new DownloadServiceStarter(context, syncProvider);
  }

  /**
   * Each call resolves the context and DownloadTaskManager afresh and returns a new starter.
   */
  @Override
  public DownloadServiceStarter get() {
    return newInstance(context.get(), syncProvider.get());
  }
}
