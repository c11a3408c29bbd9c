/*
 * Best-effort file helpers for deleting a directory tree or single file, formatting sizes as short
 * human-readable strings with Russian unit labels, and reading a file's extension.
 */
package ru.dorvotia.bootstrap.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.function.Predicate;
import java.util.stream.Stream;

import ru.dorvotia.bootstrap.Bootstrap;

public class FilesUtils {

    public static void deleteByPath(Path directory) {
        // The always-true filter also matches the root, so the directory itself is removed along
        // with its contents.
        deleteByPath(directory, predicatePath -> true);
    }

    public static void deleteByPath(Path directory, Predicate<Path> filter) {
        if (Files.exists(directory)) {
            // Reverse order places each path after its children, so contents are deleted before
            // the directories holding them. The filter also applies to directories, so a kept file
            // leaves its parent undeletable, and that failure is ignored.
            try (Stream<Path> walk = Files.walk(directory).filter(filter).sorted(Comparator.reverseOrder())) {
                walk.forEach(path -> {
                    try {
                        Files.delete(path);
                    } catch (IOException ignored) {
                    }
                });
            } catch (IOException ignored) {
            }
        }
    }

    public static void deleteFile(Path file) {
        try {
            // Unlike deleteByPath, failure here is logged, including when the file does not exist.
            Files.delete(file);
        } catch (IOException e) {
            Bootstrap.getLogger().error("Failed to remove " + file + ":", e);
        }
    }

    public static String transformToHumanSize(int kilobytes) {
        // Comparisons are strict: 1024 gives "1024 КБ" and 1536 gives "1.5 МБ". String.format uses
        // the default locale, so the decimal separator may be a comma.
        if (kilobytes > 1_048_576) {
            return String.format("%.2f", kilobytes / (1024f * 1024f)) + " ГБ";
        } else if (kilobytes > 1024) {
            return String.format("%.1f", kilobytes / 1024f) + " МБ";
        } else {
            return kilobytes + " КБ";
        }
    }

    public static String transformToHumanSize(long bytes) {
        // Integer division drops any remainder below one kilobyte, so 1023 bytes give "0 КБ".
        return transformToHumanSize((int) (bytes / 1024));
    }

    public static String fileType(Path path) {
        if (path == null) return "";
        String filename = path.getFileName().toString();
        if (!filename.contains(".")) return "";
        // Only the part after the last dot is returned, so "archive.tar.gz" gives "gz".
        String[] fileNameParts = filename.split("\\.");
        return fileNameParts[fileNameParts.length - 1];
    }
}
