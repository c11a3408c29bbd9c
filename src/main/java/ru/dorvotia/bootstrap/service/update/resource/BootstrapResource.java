/*
 * Resource whose path comes from putting the bootstrap directory in place of %bootstrap-path% in
 * the DTO path; it is rejected if it normalizes outside that directory. It counts as invalid when
 * any file already exists at that path.
 */
package ru.dorvotia.bootstrap.service.update.resource;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import ru.dorvotia.bootstrap.service.http.responce.Resource;
import ru.dorvotia.bootstrap.util.CryptUtils;
import ru.dorvotia.bootstrap.util.ProgramUtils;

public class BootstrapResource extends AbstractResource {
    public BootstrapResource(Resource dto, Path path) {
        super(
                dto,
                insideBase(path, Paths.get(dto.getPath().replace(
                        "%bootstrap-path%",
                        path.toString()
                )))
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
        // Уже существующий файл по целевому пути считается невалидным.
        if(Files.exists(path)) {
            return true;
        }
        // The hash is compared with the MD5 of the running program file, not of the target path.
        return !CryptUtils.md5(ProgramUtils.getProgramPath()).equals(hash);
    }
}
