/*
 * Extracts every entry of a zip archive into a target directory, creating parent directories as
 * needed and overwriting existing files. Entries are streamed one at a time through a single 8 KB
 * buffer. Any IOException aborts extraction, leaving files already written in place.
 */
package app.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {

    public static void unzip(File zipFilePath, File targetDirectory) throws IOException {
        final ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFilePath)));

        try {
            ZipEntry zipEntry;
            byte[] buffer = new byte[8192];
            int read;
            // The canonical form resolves '..' and symbolic links, so the containment check below
            // compares real paths.
            String targetPath = targetDirectory.getCanonicalPath();

            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                File directory;
                File file = new File(targetDirectory, zipEntry.getName());

                // Reject entries whose names lead outside the target directory
                String filePath = file.getCanonicalPath();
                // Example: with target /data/out, entry ../evil gives /data/evil and is rejected;
                // the appended separator also stops /data/outside from passing as a prefix of
                // /data/out.
                if (!filePath.equals(targetPath) && !filePath.startsWith(targetPath + File.separator)) {
                    throw new IOException("Entry is outside of the target directory: " + zipEntry.getName());
                }

                if (zipEntry.isDirectory()) {
                    directory = file;
                } else {
                    directory = file.getParentFile();
                }

                if (!directory.isDirectory() && !directory.mkdirs()) {
                    throw new FileNotFoundException("Failed to ensure directory: " + directory.getAbsolutePath());
                }

                if (zipEntry.isDirectory()) {
                    continue;
                }

                final FileOutputStream fileOutputStream = new FileOutputStream(file);

                try {
                    // read returns -1 at the end of the current entry, not the whole archive, so
                    // this loop copies exactly one entry.
                    while ((read = zipInputStream.read(buffer)) != -1) {

                        fileOutputStream.write(buffer, 0, read);
                    }
                } finally {
                    fileOutputStream.close();
                }
            }
        } finally {
            zipInputStream.close();
        }
    }
}
