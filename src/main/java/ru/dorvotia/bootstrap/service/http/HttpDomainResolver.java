/*
 * Chooses which HTTP host and which CDN order to use by probing candidates in parallel with short
 * GET requests. resolve sends a probe to each configured domain and blocks until the first one
 * answering 200 wins, falling back to the environment's single domain. resolveCdnDomains flattens
 * and deduplicates CDN URL lists, probes each for a health file, and asynchronously returns the
 * list with the first responding CDN moved to the front. All probes run on one static pool of
 * daemon threads and use the injected logger and environment.
 */
package ru.dorvotia.bootstrap.service.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import ru.dorvotia.bootstrap.environment.BootstrapEnvironment;
import ru.dorvotia.bootstrap.logger.SimpleLogger;
import ru.dorvotia.bootstrap.service.http.responce.BootstrapResponse;

@RequiredArgsConstructor
public class HttpDomainResolver {

    /**
     * Applies to both connect and read, so a probe that gets no answer takes up to 2.5 s for each
     * phase before it counts as failed.
     */
    private static final int TIMEOUT_MS = 2500;
    private static final String CDN_PROBE_FILE = "health.bin";

    /**
     * The cached pool grows one thread per concurrent probe, and daemon threads let the JVM exit
     * while probes are still pending.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            thread.setName("HttpDomainResolver Thread");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final SimpleLogger logger;
    private final BootstrapEnvironment environment;

    /**
     * Returns the first domain whose probe answers 200, or the environment's default domain when
     * no domain is listed or none answers.
     */
    public String resolve() {
        Collection<String> domains = environment.getHttpDomains();

        if (domains == null || domains.isEmpty()) {
            return environment.getHttpDomain();
        }

        // This future is completed at most once, so the first successful probe wins and later
        // complete calls are ignored.
        CompletableFuture<String> result = new CompletableFuture<>();

        CompletableFuture.allOf(
                domains.stream()
                        .map(domain -> CompletableFuture.runAsync(() -> {
                            // Skips the network call once a winner exists, but probes already in
                            // flight still finish.
                            if (!result.isDone() && isAvailable(domain)) {
                                result.complete(domain);
                            }
                        }, EXECUTOR))
                        .toArray(CompletableFuture[]::new)
        ).thenRun(() -> {
            // Runs only after every probe has ended, and only changes the result when no probe
            // succeeded, because complete does nothing on a finished future.
            result.complete(environment.getHttpDomain());
        });

        // Blocks the caller for the whole probe round when no domain responds.
        return result.join();
    }

    /**
     * An empty or null input yields an already completed empty list without touching the network.
     */
    public CompletableFuture<List<String>> resolveCdnDomains(List<BootstrapResponse.CdnUrls> cdnUrls) {
        List<String> cdnDomains = extractDomains(cdnUrls);

        if (cdnDomains.isEmpty()) {
            return CompletableFuture.completedFuture(cdnDomains);
        }

        return probeCdnDomains(cdnDomains);
    }

    private CompletableFuture<List<String>> probeCdnDomains(List<String> cdnDomains) {
        // A single CDN has no alternative to rank, so it is returned unprobed.
        if (cdnDomains.size() <= 1) {
            return CompletableFuture.completedFuture(cdnDomains);
        }

        CompletableFuture<List<String>> result = new CompletableFuture<>();
        // Counts down only on failed probes, since a success returns early, so reaching zero means
        // every CDN failed.
        AtomicInteger remaining = new AtomicInteger(cdnDomains.size());

        for (String cdnDomain : cdnDomains) {
            CompletableFuture.runAsync(() -> {
                if (isCdnAvailable(cdnDomain)) {
                    // With CDNs a, b and c, if b answers first the result is [b, a, c], and only
                    // that winning thread logs the choice.
                    if (result.complete(prioritize(cdnDomains, cdnDomain))) {
                        logger.info("Selected CDN for update: " + cdnDomain);
                    }
                    return;
                }

                if (remaining.decrementAndGet() == 0) {
                    logger.info("CDN probe failed for all domains, fallback to default order");
                    // After all three of a, b and c fail, the third failure completes the result
                    // with [a, b, c] unchanged.
                    result.complete(cdnDomains);
                }
            }, EXECUTOR);
        }

        return result;
    }

    private List<String> extractDomains(List<BootstrapResponse.CdnUrls> cdnUrls) {
        if (cdnUrls == null) {
            return new ArrayList<>();
        }

        // Keeps first-seen order while dropping duplicates across all URL groups.
        Set<String> unique = new LinkedHashSet<>();

        for (BootstrapResponse.CdnUrls cdnUrl : cdnUrls) {
            if (cdnUrl == null || cdnUrl.getUrls() == null) {
                continue;
            }

            // Entries are trimmed and blank ones skipped, so " x " and "x" count as the same
            // domain.
            unique.addAll(cdnUrl.getUrls().stream()
                    .filter(Objects::nonNull)
                    .map(String::trim)
                    .filter(value -> !value.isEmpty())
                    .collect(Collectors.toList()));
        }

        return new ArrayList<>(unique);
    }

    /**
     * Puts the selected domain first and keeps the rest in their original relative order.
     */
    private List<String> prioritize(List<String> cdnDomains, String selectedDomain) {
        List<String> prioritized = new ArrayList<>();
        prioritized.add(selectedDomain);

        for (String cdnDomain : cdnDomains) {
            if (!cdnDomain.equals(selectedDomain)) {
                prioritized.add(cdnDomain);
            }
        }

        return prioritized;
    }

    /**
     * Any non-200 code or I/O error, including a timeout, is logged and treated as unavailable
     * rather than thrown.
     */
    private boolean isAvailable(String domain) {
        String probeUrl = "https://" + domain + "/probe";

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(probeUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(false);
            connection.setRequestProperty("User-Agent", environment.getHttpUserAgent());
            connection.setRequestMethod("GET");

            int responseCode = connection.getResponseCode();

            if (responseCode == 200) {
                return true;
            } else {
                logger.info("Connection check failed for " + domain + ": HTTP " + responseCode);
                return false;
            }
        } catch (IOException exception) {
            logger.info("Connection check failed for " + domain + ": " + exception.getMessage());
            return false;
        } finally {
            // The connection is released whether the probe succeeded, returned another code or
            // threw.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private boolean isCdnAvailable(String cdnDomain) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(createCdnProbeUrl(cdnDomain)).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(false);
            connection.setRequestProperty("User-Agent", environment.getHttpUserAgent());
            connection.setRequestMethod("GET");

            int responseCode = connection.getResponseCode();

            if (responseCode == 200) {
                return true;
            }

            logger.info("CDN probe failed for " + cdnDomain + ": HTTP " + responseCode);
            return false;
        } catch (IOException exception) {
            logger.info("CDN probe failed for " + cdnDomain + ": " + exception.getMessage());
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private String createCdnProbeUrl(String cdnDomain) {
        if (cdnDomain.startsWith("http://") || cdnDomain.startsWith("https://")) {
            return cdnDomain + "/" + CDN_PROBE_FILE;
        }

        return "https://" + cdnDomain + "/" + CDN_PROBE_FILE;
    }

}
