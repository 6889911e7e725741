/*
 * Stateless Dagger factory for SchedulerProvider: getInstance returns the one ObjectFactory held
 * in ObjectHolder, while get() builds a new SchedulerProvider each call.
 */
package app.util;

import dagger.internal.Factory;

public final class ObjectFactory implements Factory<SchedulerProvider> {
  public static ObjectFactory getInstance() {
    return ObjectHolder.getInstance();
  }

  @Override
  public SchedulerProvider get() {
    return newInstance();
  }

  public static SchedulerProvider newInstance() {
    return new SchedulerProvider();
  }

  public static final class ObjectHolder {
    public static final ObjectFactory instance = new ObjectFactory();

    public static ObjectFactory getInstance() {
      return instance;
    }
  }
}
