/*
 * Supplies InspirationHolder objects that need no dependencies. get returns a new one on every
 * call, while create returns a single factory shared through the nested holder class.
 */
package app.cache.itinerary;

import dagger.internal.Factory;

public final class SessionStoreFactory implements Factory<InspirationHolder> {
  @Override
  public InspirationHolder get() {
    return newSessionStore();
  }

  public static SessionStoreFactory create() {
    return SessionStoreHolder.instance();
  }

  public static InspirationHolder newSessionStore() {
    return new InspirationHolder();
  }

  /**
   * The JVM initializes INSTANCE when this class is first used, and does so only once.
   */
  public static final class SessionStoreHolder {
    public static final SessionStoreFactory INSTANCE = new SessionStoreFactory();

    public static SessionStoreFactory instance() {
      return INSTANCE;
    }
  }
}
