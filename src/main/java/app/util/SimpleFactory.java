/*
 * Stateless Dagger factory for Clock; SimpleHolder keeps the one shared factory instance, yet each
 * get() or newInstance() builds a new Clock.
 */
package app.util;

import dagger.internal.Factory;

public final class SimpleFactory implements Factory<Clock> {
  public static SimpleFactory getInstance() {
    return SimpleHolder.getInstance();
  }

  @Override
  public Clock get() {
    return newInstance();
  }

  public static Clock newInstance() {
    return new Clock();
  }

  public static final class SimpleHolder {
    public static final SimpleFactory instance = new SimpleFactory();

    public static SimpleFactory getInstance() {
      return instance;
    }
  }
}
