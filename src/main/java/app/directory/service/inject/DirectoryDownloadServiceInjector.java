/*
 * Gives a DirectoryDownloadService its DirectoryRepository by assigning it to the service's
 * assetRepo field, replacing whatever that field held.
 */
package app.directory.service.inject;

import app.buttons.DirectoryRepository;

import galsatia.pgs.com.galsatia.features.directories.directory.service.DirectoryDownloadService;

public final class DirectoryDownloadServiceInjector {
    public static void setDownloadRepository(DirectoryDownloadService directoryDownloadService, DirectoryRepository directoryRepository) {
        directoryDownloadService.assetRepo = directoryRepository;
    }
}
