/*
 * Base type for an updatable resource: the constructor copies name, hash and size from the
 * response DTO, builds the download URL and stores the local path that each subclass resolves and
 * checks beforehand. Each subclass decides through isInvalid whether its local copy must be
 * fetched again.
 */
package ru.dorvotia.bootstrap.service.update.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.nio.file.Path;
import java.util.List;

import lombok.Getter;
import lombok.ToString;

import ru.dorvotia.bootstrap.Bootstrap;
import ru.dorvotia.bootstrap.service.http.responce.Resource;

@ToString
public abstract class AbstractResource {
    @Getter
    @JsonProperty
    protected final String url;

    @Getter
    @JsonProperty
    protected final String name;

    @Getter
    @JsonProperty
    protected final String hash;

    @Getter
    @JsonProperty
    protected final long size;

    @Getter
    @JsonProperty
    protected final Path path;

    public AbstractResource(Resource dto, Path path) {
        this.url = createUrl(dto);
        this.name = dto.getName();
        this.hash = dto.getHash();
        this.size = dto.getSize();
        this.path = path;
    }

    protected String createUrl(Resource dto) {
        // Rejects a null or empty URL, puts the first resolved CDN domain (or the HTTP domain when
        // there is none) in place of %domain%, and appends the hash as a ver parameter, e.g.
        // "%domain%/a.jar" with domain d and hash h gives "d/a.jar?ver=h".
        String url = dto.getUrl();
        if (url == null || url.isEmpty()) {
            throw new IllegalArgumentException("Resource URL is empty for " + dto.getName());
        }
        String domain = firstDomain(Bootstrap.getEnvironment().getResolvedCdnDomains());
        if (domain == null) {
            domain = Bootstrap.getEnvironment().getHttpDomain();
        }
        return url.replace("%domain%", domain) + "?ver=" + dto.getHash();
    }

    private String firstDomain(List<String> domains) {
        // Null for a null or empty list, which makes createUrl fall back.
        return domains == null || domains.isEmpty() ? null : domains.get(0);
    }

    public abstract boolean isInvalid();
}
