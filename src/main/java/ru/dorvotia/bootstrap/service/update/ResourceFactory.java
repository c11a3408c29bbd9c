/*
 * Maps each server entry to a resource class by a switch on its type. One ResourceFinder is made
 * per factory and handed to the archive resources, so they share its runtimes folder. The finder
 * in turn holds this factory so it can build whole lists.
 */
package ru.dorvotia.bootstrap.service.update;

import lombok.Getter;

import ru.dorvotia.bootstrap.service.http.responce.Resource;
import ru.dorvotia.bootstrap.service.update.resource.AbstractResource;
import ru.dorvotia.bootstrap.service.update.resource.BootstrapResource;
import ru.dorvotia.bootstrap.service.update.resource.CompressedResource;
import ru.dorvotia.bootstrap.service.update.resource.CompressedRuntimeResource;
import ru.dorvotia.bootstrap.service.update.resource.LauncherResource;
import ru.dorvotia.bootstrap.service.update.resource.UpdaterResource;
import ru.dorvotia.bootstrap.util.ProgramUtils;

/**
 * Makes the resource class of a server entry's type. The jars are placed under the storage folder,
 * the archives under the finder's runtimes folder.
 */
public class ResourceFactory {

    /**
     * Built during field initialisation with this. ResourceFinder's constructor only stores the
     * reference, so the factory and finder end up pointing at each other.
     */
    @Getter
    private final ResourceFinder resourceFinder = new ResourceFinder(this);

    public AbstractResource createResource(Resource dto) {
        switch (dto.getType()) {
            case BOOTSTRAP:
                return new BootstrapResource(dto, ProgramUtils.getStoragePath());
            case UPDATER:
                return new UpdaterResource(dto, ProgramUtils.getStoragePath());
            case LAUNCHER:
                return new LauncherResource(dto, ProgramUtils.getStoragePath());
            case RUNTIME:
                return new CompressedRuntimeResource(dto, resourceFinder);
            // ARCHIVE ends up here, as would any type added later. A null type throws
            // NullPointerException from the switch.
            default:
                return new CompressedResource(dto, resourceFinder);
        }
    }
}
