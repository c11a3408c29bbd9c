package ru.dorvotia.bootstrap.service.update;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import lombok.RequiredArgsConstructor;

import ru.dorvotia.bootstrap.Bootstrap;
import ru.dorvotia.bootstrap.environment.BootstrapEnvironment;
import ru.dorvotia.bootstrap.service.http.HttpDomainResolver;
import ru.dorvotia.bootstrap.service.http.HttpRequest;
import ru.dorvotia.bootstrap.service.http.exception.BadRequestException;
import ru.dorvotia.bootstrap.service.http.exception.ServerException;
import ru.dorvotia.bootstrap.service.http.responce.BootstrapResponse;
import ru.dorvotia.bootstrap.service.http.responce.Resource;
import ru.dorvotia.bootstrap.service.update.resource.AbstractResource;
import ru.dorvotia.bootstrap.util.OSUtils;
import ru.dorvotia.bootstrap.util.ProgramUtils;
import ru.dorvotia.util.JsonUtils;

@RequiredArgsConstructor
public class ResourceFinder {

    private final ResourceFactory factory;

    public Path getRuntimesPath() {
        return ProgramUtils.getStoragePath().resolve("runtimes");
    }

    /**
     * Asks the working domain for this system's list, ranks its CDN mirrors into the environment
     * (the resources' urls are made from them) and turns every entry into its resource. An entry
     * that the resources refuse, such as a path outside its base folder, refuses the whole list.
     */
    public List<AbstractResource> buildResources() throws ServerException, BadRequestException, IOException {
        BootstrapEnvironment environment = Bootstrap.getEnvironment();

        HttpRequest request = new HttpRequest("GET", "application/json",
                environment.getHttpDomain() + "/bootstrap/" + OSUtils.getSystemIdWithArch());
        BootstrapResponse response = JsonUtils.getMapperDefault().readValue(request.execute(), BootstrapResponse.class);

        environment.setResolvedCdnDomains(new HttpDomainResolver(Bootstrap.getLogger(), environment)
                .resolveCdnDomains(response.getCdnUrls())
                .join());

        List<AbstractResource> resources = new ArrayList<>();
        try {
            for (Resource resource : response.getResources()) {
                resources.add(factory.createResource(resource));
            }
        } catch (IllegalArgumentException exception) {
            throw new ServerException(exception.getMessage());
        }
        return resources;
    }
}
