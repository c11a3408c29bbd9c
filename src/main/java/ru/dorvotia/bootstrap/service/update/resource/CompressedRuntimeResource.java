/*
 * Runtime archive variant that records and scans every regular file under the archive's parent
 * directory, not just one subfolder. After the base extraction it marks those files owner read,
 * write and execute on macOS and Linux. getExecutableBinary then looks up the java launcher among
 * the recorded entries, so it needs entries loaded by extract or isInvalid first.
 */
package ru.dorvotia.bootstrap.service.update.resource;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ru.dorvotia.bootstrap.service.http.responce.Resource;
import ru.dorvotia.bootstrap.service.update.ResourceFinder;
import ru.dorvotia.bootstrap.service.update.exception.CancelledException;
import ru.dorvotia.bootstrap.service.update.exception.ResourceFileException;
import ru.dorvotia.bootstrap.service.update.mapper.ResourceMapperEntry;
import ru.dorvotia.bootstrap.util.OSUtils;

public class CompressedRuntimeResource extends CompressedResource {

    public CompressedRuntimeResource(Resource resourceDTO, ResourceFinder finder) {
        super(resourceDTO, finder);
    }

    public Path getExecutableBinary() throws ResourceFileException {
        // Takes the first entry in record order whose file name is exactly "java" or "java.exe",
        // whatever its directory.
        Optional<Path> executable = getMapper().getEntries().stream()
                .map(ResourceMapperEntry::getPath)
                .filter(path ->
                        path.getFileName().toString().equals("java") ||
                        path.getFileName().toString().equals("java.exe")
                ).findFirst();

        // A recorded launcher that no longer exists on disk is treated the same as no match.
        if(executable.isPresent() && Files.exists(executable.get())) {
            return executable.get();
        }

        throw new ResourceFileException("Failed to find executable runtime binary!");
    }

    @Override
    public void extract() throws ResourceFileException, CancelledException {
        // The base extraction already calls the overridden getExtractedFiles, so the mapper
        // records the whole parent directory.
        super.extract();
        if(OSUtils.isMacOS() || OSUtils.isLinux()) {
            // Устанавливаем права владельца на распакованные файлы (macOS и Linux), чтобы их
            // можно было запускать
            Set<PosixFilePermission> permissionSet = new HashSet<>();
            permissionSet.add(PosixFilePermission.OWNER_READ);
            permissionSet.add(PosixFilePermission.OWNER_WRITE);
            permissionSet.add(PosixFilePermission.OWNER_EXECUTE);

            getExtractedFiles().forEach(extractedFile -> {
                try {
                    // Replaces the full permission set, so group and other bits on these files are
                    // cleared.
                    Files.setPosixFilePermissions(extractedFile, permissionSet);
                } catch (IOException e) {
                    // Failures are only printed, so the remaining files still get their
                    // permissions.
                    e.printStackTrace();
                }
            });
        }
    }

    @Override
    protected List<Path> getExtractedFiles() throws ResourceFileException {
        // Scans the whole parent directory at any depth, including files that were there before
        // this extraction.
        try (Stream<Path> stream = Files.find(
                path.getParent(),
                Integer.MAX_VALUE,
                (p, basicFileAttributes) -> basicFileAttributes.isRegularFile()
        )) {
            return stream.collect(Collectors.toList());
        } catch (IOException e) {
            throw new ResourceFileException(e);
        }
    }
}
