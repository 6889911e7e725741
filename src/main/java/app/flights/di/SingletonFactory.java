/*
 * Hands out one shared factory kept in a nested holder class, which is created when the holder is
 * first used. Each get() or createInstance() call still builds a fresh FlightViewModel.
 */
package app.flights.di;

import dagger.internal.Factory;

public final class SingletonFactory implements Factory<FlightViewModel> {
    @Override
    public FlightViewModel get() {
        return createInstance();
    }

    public static SingletonFactory getInstance() {
        return SingletonHolder.getInstance();
    }

    public static FlightViewModel createInstance() {
        return new FlightViewModel();
    }

    public static final class SingletonHolder {
        public static final SingletonFactory instance = new SingletonFactory();

        public static SingletonFactory getInstance() {
            return instance;
        }
    }
}
