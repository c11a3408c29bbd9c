/*
 * Uses Commons Compress to unpack an archive. The format is chosen by file name alone, and entries
 * are streamed to disk one at a time.
 */
package ru.dorvotia.bootstrap.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;

public class CompressedUtils {

    /**
     * Unpacks a .zip archive, or else a .tar.gz one, into the folder, replacing files that are
     * already there.
     */
    public static void extract(File archive, File folder) throws IOException {
        // Any name not ending in ".zip" is read as gzip-compressed tar. A name like "jre.tar.gz"
        // takes this branch, and so does a ".tar" file, which the gzip reader then rejects.
        try (ArchiveInputStream<?> input = archive.getName().endsWith(".zip")
                ? new ZipArchiveInputStream(new FileInputStream(archive))
                : new TarArchiveInputStream(new GzipCompressorInputStream(new FileInputStream(archive)))) {
            ArchiveEntry entry;
            while ((entry = input.getNextEntry()) != null) {
                // Entry names are relative paths inside the archive and are resolved under folder.
                Path target = new File(folder, entry.getName()).toPath();
                if (entry.isDirectory()) {
                    Files.createDirectories(target);
                    continue;
                }
                // Parents are created for every file because an archive need not list a folder
                // entry before the files in it.
                Files.createDirectories(target.getParent());
                // Copies only the current entry's bytes: the archive stream reports end at the
                // entry's end, and getNextEntry moves on to the next.
                Files.copy(input, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
