/*
 * Sets the mainRepo field of an AssetDownloader to the given MainRepository in one static
 * assignment.
 */
package app.download.asset;

import galsatia.pgs.com.galsatia.components.repository.main.MainRepository;

public final class SyncWorkerInjector {
  public static void injectRepository(AssetDownloader instance,
      MainRepository mainRepository) {
    instance.mainRepo = mainRepository;
  }
}
