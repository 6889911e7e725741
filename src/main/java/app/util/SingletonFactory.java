/*
 * Stateless Dagger factory for AppInfo; SingletonHolder keeps the one shared factory instance, but
 * each get() or newInstance() constructs a new AppInfo.
 */
package app.util;

import dagger.internal.Factory;

public final class SingletonFactory implements Factory<AppInfo> {
  public static SingletonFactory getInstance() {
    return SingletonHolder.getInstance();
  }

  @Override
  public AppInfo get() {
    return newInstance();
  }

  public static AppInfo newInstance() {
    return new AppInfo();
  }

  public static final class SingletonHolder {
    public static final SingletonFactory instance = new SingletonFactory();

    public static SingletonFactory getInstance() {
      return instance;
    }
  }
}
