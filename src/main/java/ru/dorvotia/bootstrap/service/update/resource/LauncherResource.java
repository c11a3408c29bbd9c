/*
 * Resource placed by putting the given base directory in place of %bootstrap-path% in the DTO
 * path; it is rejected when its normalized form leaves that base. It is invalid when the file is
 * missing or its MD5 differs from the expected hash, and the existence check short-circuits so no
 * hash is computed for a missing file.
 */
package ru.dorvotia.bootstrap.service.update.resource;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import ru.dorvotia.bootstrap.service.http.responce.Resource;
import ru.dorvotia.bootstrap.util.CryptUtils;

public class LauncherResource extends AbstractResource {
    public LauncherResource(Resource resourceDTO, Path path) {
        super(
                resourceDTO,
                insideBase(path, Paths.get(
                        resourceDTO.getPath()
                                .replace("%bootstrap-path%", path.toString())
                ))
        );
    }

    private static Path insideBase(Path base, Path target) {
        Path root = base.toAbsolutePath().normalize();
        if (!target.toAbsolutePath().normalize().startsWith(root)) {
            throw new IllegalArgumentException("Resource path is outside of " + root + ": " + target);
        }
        return target;
    }

    @Override
    public boolean isInvalid() {
        return !Files.exists(path) || !hash.equals(CryptUtils.md5(path));
    }
}
