/*
 * Supplies AlarmManager instances. get pulls a Context from contextProvider and passes it,
 * together with the ContextProvider module, to the static provideAlarmManager, which asks the
 * module for the manager and refuses a null answer.
 */
package app.injection;

import android.app.AlarmManager;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Factory implementation for class {@link AlarmManager}, declared in {@link ContextProvider}
 * module.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AlarmManagerFactory implements Factory<AlarmManager> {
  // The module instance whose alarmManager method does the actual work; it is held for the
  // factory's whole lifetime.
  public final ContextProvider module;

  public final Provider<Context> contextProvider;

  public AlarmManagerFactory(ContextProvider module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  // Calls contextProvider.get() on every invocation and caches nothing itself.
  @Override
  public AlarmManager get() {
    return provideAlarmManager(module, contextProvider.get());
  }

  public static AlarmManagerFactory create(ContextProvider module,
      Provider<Context> contextProvider) {
    return new AlarmManagerFactory(module, contextProvider);
  }

  // A null from alarmManager becomes a NullPointerException with the message below, so null never
  // reaches the caller.
  public static AlarmManager provideAlarmManager(ContextProvider instance, Context context) {
    return Preconditions.checkNotNull(instance.alarmManager(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
