/*
 * Archive resource unpacked into the runtimes directory, with a ResourceMapper that remembers what
 * the last extraction produced. extract unpacks the archive beside itself, deletes it, and then
 * records the archive path with its hash and each extracted file with its byte size. isInvalid
 * reloads that record and reports the resource invalid when the record is missing or empty, the
 * hash differs, or any file is gone or changed size. extract must have run before isInvalid can
 * return false.
 */
package ru.dorvotia.bootstrap.service.update.resource;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Getter;

import ru.dorvotia.bootstrap.service.http.responce.Resource;
import ru.dorvotia.bootstrap.service.update.ResourceFinder;
import ru.dorvotia.bootstrap.service.update.exception.CancelledException;
import ru.dorvotia.bootstrap.service.update.exception.ResourceFileException;
import ru.dorvotia.bootstrap.service.update.mapper.ResourceMapper;
import ru.dorvotia.bootstrap.service.update.mapper.ResourceMapperEntry;
import ru.dorvotia.bootstrap.util.CompressedUtils;

public class CompressedResource extends AbstractResource {

    /**
     * Named after the archive's simple name, so archives whose names differ only in extension or
     * case share one record file.
     */
    @Getter
    private final ResourceMapper mapper;

    public CompressedResource(Resource dto, ResourceFinder finder) {
        super(
                dto,
                insideBase(finder.getRuntimesPath(), Paths.get(
                        dto.getPath()
                                .replace("%runtimes-path%", finder.getRuntimesPath().toString())
                ))
        );
        // Created after super because getSimpleName reads name, which the base constructor sets.
        this.mapper = createMapper();
    }

    private static Path insideBase(Path base, Path target) {
        // Both sides are compared in absolute normalized form, so ".." segments cannot escape:
        // with base /r, the target /r/../x normalizes to /x and is rejected; the target itself is
        // returned unnormalized.
        Path root = base.toAbsolutePath().normalize();
        if (!target.toAbsolutePath().normalize().startsWith(root)) {
            throw new IllegalArgumentException("Resource path is outside of " + root + ": " + target);
        }
        return target;
    }

    private ResourceMapper createMapper() {
        return new ResourceMapper(getSimpleName());
    }

    private String getSimpleName() {
        // Removes ".zip" and ".tar.gz" wherever they appear and lowercases the result, e.g.
        // "JRE-17.zip" becomes "jre-17"; it also names the folder that getExtractedFiles scans.
        return name
                .replace(".zip", "")
                .replace(".tar.gz", "")
                .toLowerCase();
    }

    @Override
    public boolean isInvalid() {
        try {
            // A missing record file is written empty first, so a never-extracted resource reaches
            // the empty check below.
            mapper.readFromDisk();
        } catch (ResourceFileException e) {
            e.printStackTrace();
            return true;
        }

        List<ResourceMapperEntry> entries = mapper.getEntries();

        if(entries.isEmpty()) {
            return true;
        }

        for(ResourceMapperEntry entry : entries) {
            // The archive's own entry is checked by hash only, since extract deletes the archive
            // and it cannot be checked on disk.
            if(entry.getPath().equals(path)) {
                if(!entry.getData().equals(hash)) {
                    return true;
                }
                continue;
            }

            try {
                // Every other entry must still exist with exactly the recorded size; an I/O error
                // while reading the size also counts as invalid.
                if(
                        !Files.exists(entry.getPath())
                                || !entry.getData().equals(String.valueOf(Files.size(entry.getPath())))
                ) {
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return true;
            }
        }
        return false;
    }

    public void extract() throws ResourceFileException, CancelledException {
        try {
            // Unpacks into the directory that holds the archive, so the extracted tree sits next
            // to it.
            CompressedUtils.extract(
                    path.toFile(),
                    path.getParent().toFile()
            );

            // Небольшая пауза перед удалением архива.
            Thread.sleep(500);

            Files.deleteIfExists(path);

        } catch (IOException e) {
            throw new ResourceFileException(e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag before reporting the cancellation, so callers up the
            // stack still see the interrupt.
            Thread.currentThread().interrupt();
            throw new CancelledException();
        }

        // Cleared before rebuilding so that entries from an older extraction cannot survive; the
        // first entry holds the hash, which isInvalid matches by path.
        mapper.getEntries().clear();
        mapper.put(
                path, hash
        );

        for(Path file : getExtractedFiles()) {
            try {
                mapper.put(
                        file,
                        Files.size(file)
                );
            } catch (IOException e) {
                throw new ResourceFileException(e);
            }
        }

        // Written only after every size was read, so a failure midway leaves the previous record
        // file untouched.
        mapper.writeToDisk();
    }

    protected List<Path> getExtractedFiles() throws ResourceFileException {
        // Collects regular files at any depth under the archive's parent plus the simple name,
        // e.g. archive runtimes/jre.zip scans runtimes/jre.
        try (Stream<Path> stream = Files.find(
                Paths.get(path.getParent() + "/" + getSimpleName()),
                Integer.MAX_VALUE,
                (p, basicFileAttributes) -> basicFileAttributes.isRegularFile()
        )) {
            return stream.collect(Collectors.toList());
        } catch (IOException e) {
            throw new ResourceFileException(e);
        }
    }
}
