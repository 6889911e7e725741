/*
 * Implements Dagger's Factory for OfflineMapPaths: each call to get reads the root directory
 * string from the provider and builds a new OfflineMapPaths from it, and newInstance builds one
 * straight from a string.
 */
package app.storage.files;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TextFactory implements Factory<OfflineMapPaths> {
    public final Provider<String> rootDataDirectoryProvider;

    public TextFactory(Provider<String> provider) {
        this.rootDataDirectoryProvider = provider;
    }

    public static TextFactory create(Provider<String> provider) {
        return new TextFactory(provider);
    }

    public static OfflineMapPaths newInstance(String rootDataDirectory) {
        return new OfflineMapPaths(rootDataDirectory);
    }

    @Override
    public OfflineMapPaths get() {
        return newInstance(rootDataDirectoryProvider.get());
    }
}
