/*
 * Exercises the update inside this JVM, stage by stage. ResourceFactory turns the fetched list
 * into typed resources keyed by name, and isInvalid checks each one. ResourceDownloader fetches a
 * resource while a ResourceDownloadAnimator drives the shared PanelProgress, and extract unpacks
 * archives. One setup serves all tests: user.home points into temp, the HTTP domain is fixed, and
 * one panel and UpdateService are shared, with fresh services where a thread is interrupted. Tests
 * that change a served file restore it, and downloaded bootstrap.jar files are deleted, since a
 * file at that path makes the resource invalid.
 */
package ru.dorvotia.bootstrap.service.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.core.type.TypeReference;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.ThrowingConsumer;
import org.junit.jupiter.api.io.TempDir;

import ru.dorvotia.bootstrap.Bootstrap;
import ru.dorvotia.bootstrap.StubServer;
import ru.dorvotia.bootstrap.environment.BuildEnvironment;
import ru.dorvotia.bootstrap.gui.WindowIT;
import ru.dorvotia.bootstrap.gui.panel.PanelProgress;
import ru.dorvotia.bootstrap.service.UpdateService;
import ru.dorvotia.bootstrap.service.http.HttpDomainResolver;
import ru.dorvotia.bootstrap.service.http.responce.BootstrapResponse;
import ru.dorvotia.bootstrap.service.http.responce.Resource;
import ru.dorvotia.bootstrap.service.update.exception.CancelledException;
import ru.dorvotia.bootstrap.service.update.exception.ConnectionException;
import ru.dorvotia.bootstrap.service.update.exception.NotCompleteException;
import ru.dorvotia.bootstrap.service.update.resource.AbstractResource;
import ru.dorvotia.bootstrap.service.update.resource.BootstrapResource;
import ru.dorvotia.bootstrap.service.update.resource.CompressedResource;
import ru.dorvotia.bootstrap.service.update.resource.CompressedRuntimeResource;
import ru.dorvotia.bootstrap.service.update.resource.LauncherResource;
import ru.dorvotia.bootstrap.service.update.resource.UpdaterResource;
import ru.dorvotia.bootstrap.util.CryptUtils;
import ru.dorvotia.bootstrap.util.FilesUtils;
import ru.dorvotia.util.JsonUtils;

/**
 * The update's stages in this JVM against the stand-in update server, whose folder also holds an
 * other archive, assets.zip. In this JVM only the backup domain answers (src/test/resources/hosts).
 */
class UpdateIT {

    @TempDir
    static Path temp;
    /**
     * The storage folder expected under the redirected home; resource paths are compared against
     * it.
     */
    static Path storage;
    static StubServer server;
    static PanelProgress panel;
    static UpdateService updateService;

    @BeforeAll
    static void startServer() throws Exception {
        // Set before the environment, factory or services are used, so the storage folder lands in
        // temp and not in the real home folder.
        System.setProperty("user.home", temp.resolve("home").toString());
        storage = temp.resolve("home/BlockHaven");
        server = new StubServer(temp.resolve("files"));
        // One entry, assets/readme.txt holding placeholder; its name does not start with jre, so
        // the list carries it as a plain archive beside the runtime.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(server.file("assets.zip")))) {
            zip.putNextEntry(new ZipEntry("assets/readme.txt"));
            zip.write("placeholder".getBytes());
        }
        // Fixed here so that building resources does not depend on the domain choice, which
        // serverChoiceTakesTheDomainThatAnswers tests on its own.
        Bootstrap.getEnvironment().setHttpDomain(BuildEnvironment.BACKUP_DOMAIN);
        // The panel whose private label fields label reads; every animator in these tests drives
        // it.
        panel = new PanelProgress(null);
        updateService = new UpdateService(panel);
    }

    @AfterAll
    static void stopServer() throws InterruptedException {
        server.close();
    }

    /**
     * Collectors.toMap throws IllegalStateException on a repeated name, so names in the list must
     * be unique.
     */
    static Map<String, AbstractResource> resources() throws Exception {
        return new ResourceFactory().getResourceFinder().buildResources().stream()
                .collect(Collectors.toMap(AbstractResource::getName, Function.identity()));
    }

    /**
     * The animator is started with the listed size and closed by try-with-resources even when
     * process throws.
     */
    static void download(AbstractResource resource) throws Exception {
        try (ResourceDownloadAnimator animator = new ResourceDownloadAnimator(panel)) {
            animator.start(resource.getSize());
            new ResourceDownloader(animator, resource, updateService).process();
        }
    }

    static Resource entry(String json) throws Exception {
        return JsonUtils.getMapperDefault().readValue(json, Resource.class);
    }

    @Test
    void serverChoiceTakesTheDomainThatAnswers() {
        assertEquals(BuildEnvironment.BACKUP_DOMAIN,
                new HttpDomainResolver(Bootstrap.getLogger(), Bootstrap.getEnvironment()).resolve());
    }

    @Test
    void theListBecomesResourcesUnderTheStorageFolderWithRankedMirrors() throws Exception {
        // Building the resources also ranks the mirrors in the environment: the one that answers
        // comes first, the other is kept after it.
        Map<String, AbstractResource> resources = resources();

        assertEquals(List.of("cdn.blockhaven.example", "cdn-down.blockhaven.example"),
                Bootstrap.getEnvironment().getResolvedCdnDomains());
        assertInstanceOf(BootstrapResource.class, resources.get("bootstrap.jar"));
        assertInstanceOf(UpdaterResource.class, resources.get("updater.jar"));
        assertInstanceOf(CompressedRuntimeResource.class, resources.get("jre.tar.gz"));
        assertInstanceOf(CompressedResource.class, resources.get("assets.zip"));

        AbstractResource launcher = resources.get("launcher.jar");
        assertInstanceOf(LauncherResource.class, launcher);
        assertEquals(storage.resolve("launcher.jar"), launcher.getPath());
        assertEquals(Files.size(server.file("launcher.jar")), launcher.getSize());
        // The url's %domain% becomes the top-ranked mirror, without a scheme, and ?ver= plus the
        // md5 is appended.
        assertEquals("cdn.blockhaven.example/files/launcher.jar?ver=" + launcher.getHash(), launcher.getUrl());
        assertEquals(storage.resolve("runtimes/jre.tar.gz"), resources.get("jre.tar.gz").getPath());
    }

    @Test
    void mirrorsKeepTheirOrderWhenNoneAnswers() throws Exception {
        // Worked case: trimming turns the spaced entry into a-down, the second a-down is dropped
        // as a duplicate and the empty name as a blank; neither answers, so a-down and b-down keep
        // list order.
        List<BootstrapResponse.CdnUrls> cdnUrls = JsonUtils.getMapperDefault().readValue(
                "[{\"urls\":[\" a-down.blockhaven.example \",\"b-down.blockhaven.example\"]},{\"urls\":[\"a-down.blockhaven.example\",\"\"]}]",
                new TypeReference<List<BootstrapResponse.CdnUrls>>() { });

        assertEquals(List.of("a-down.blockhaven.example", "b-down.blockhaven.example"),
                new HttpDomainResolver(Bootstrap.getLogger(), Bootstrap.getEnvironment()).resolveCdnDomains(cdnUrls).join());
    }

    @Test
    void pathsThatLeaveTheirBaseFolderAreRefused() throws Exception {
        ResourceFactory factory = new ResourceFactory();
        // One .. from the bootstrap folder, or two from the runtimes folder, leaves the base
        // folder, so createResource throws instead of building a resource.
        assertThrows(IllegalArgumentException.class, () -> factory.createResource(entry(
                "{\"type\":\"LAUNCHER\",\"name\":\"launcher.jar\",\"url\":\"%domain%/files/launcher.jar\",\"path\":\"%bootstrap-path%/../launcher.jar\"}")));
        assertThrows(IllegalArgumentException.class, () -> factory.createResource(entry(
                "{\"type\":\"RUNTIME\",\"name\":\"jre.tar.gz\",\"url\":\"%domain%/files/jre.tar.gz\",\"path\":\"%runtimes-path%/../../jre.tar.gz\"}")));
    }

    @Test
    void eachJarIsCheckedByItsHash() throws Exception {
        Map<String, AbstractResource> resources = resources();
        AbstractResource updater = resources.get("updater.jar");
        AbstractResource bootstrap = resources.get("bootstrap.jar");

        // True for a missing file, false once the download matches the listed md5, true again once
        // the bytes on disk change.
        assertTrue(updater.isInvalid(), "missing");
        download(updater);
        assertFalse(updater.isInvalid());
        Files.writeString(updater.getPath(), "changed");
        assertTrue(updater.isInvalid(), "changed");

        // The running jar is the one that the server hands out, unless a download was left over.
        assertFalse(bootstrap.isInvalid());
        Files.writeString(bootstrap.getPath(), "left over");
        assertTrue(bootstrap.isInvalid());
        // Deleted so that later tests start without a file at the bootstrap path.
        Files.delete(bootstrap.getPath());
    }

    @Test
    void downloadShowsThePercentAndTheSizes() throws Exception {
        AbstractResource bootstrap = resources().get("bootstrap.jar");
        String size = FilesUtils.transformToHumanSize(bootstrap.getSize());

        try (ResourceDownloadAnimator animator = new ResourceDownloadAnimator(panel)) {
            animator.start(bootstrap.getSize());
            // Reads 0% right after start, before any byte arrives.
            assertEquals("0%", label("labelPercent"));
            new ResourceDownloader(animator, bootstrap, updateService).process();
            // The label may lag behind the end of process, so it is polled for up to 2.5 s (50 ×
            // 50 ms).
            for (int i = 0; i < 50 && !label("labelPercent").equals("100%"); i++)
                Thread.sleep(50);
        }

        assertEquals("100%", label("labelPercent"));
        // Once done, the description shows the human-readable size as both loaded and total.
        assertEquals(size + " / " + size, label("labelDescription"));
        assertEquals(bootstrap.getHash(), CryptUtils.md5(bootstrap.getPath()));
        Files.delete(bootstrap.getPath());
    }

    static String label(String name) throws Exception {
        // Throws NoSuchFieldException if PanelProgress has no field of that name; the cast fails
        // if the field is not a String.
        Field field = PanelProgress.class.getDeclaredField(name);
        field.setAccessible(true);
        return (String) field.get(panel);
    }

    @Test
    void aDownloadThatEndsShortOrCannotBeHadIsAConnectionError() throws Exception {
        AbstractResource launcher = resources().get("launcher.jar");
        byte[] served = Files.readAllBytes(server.file("launcher.jar"));
        try {
            // The resource still holds the size and md5 listed before this write, so a 10-byte
            // body ends short of it.
            Files.write(server.file("launcher.jar"), new byte[10]);
            ConnectionException shortDownload = assertThrows(ConnectionException.class, () -> download(launcher));
            assertInstanceOf(NotCompleteException.class, shortDownload.getCause());

            // With the file gone the server has nothing to send, which also surfaces as
            // ConnectionException.
            Files.delete(server.file("launcher.jar"));
            assertThrows(ConnectionException.class, () -> download(launcher));
        } finally {
            Files.write(server.file("launcher.jar"), served);
        }
    }

    @Test
    void aCancelledUpdateStopsTheDownload() throws Exception {
        AbstractResource launcher = resources().get("launcher.jar");
        // A fresh service, so the shared updateService keeps an uninterrupted thread; the
        // interrupt makes process throw CancelledException.
        UpdateService cancelled = new UpdateService(panel);
        cancelled.getThread().interrupt();

        try (ResourceDownloadAnimator animator = new ResourceDownloadAnimator(panel)) {
            assertThrows(CancelledException.class, () -> new ResourceDownloader(animator, launcher, cancelled).process());
        }
    }

    @Test
    void aCancelledOrFailedDownloadStartsNoLauncher() throws Throwable {
        byte[] served = Files.readAllBytes(server.file("launcher.jar"));
        try {
            // A cancel in the pause ends the update with no error shown, while a 10-byte
            // launcher.jar on the server ends it with exactly one.
            assertEquals(List.of(), updateWith(update -> update.getThread().interrupt()), "a cancellation is no error");
            assertEquals(List.of("Произошла ошибка: Не удалось обновить программу."),
                    updateWith(update -> Files.write(server.file("launcher.jar"), new byte[10])));
        } finally {
            Files.write(server.file("launcher.jar"), served);
        }
        // Checked after both runs: neither may leave a launcher record.
        assertFalse(Files.exists(storage.resolve("store/launcher-bootstrap.json")), "no launcher started");
    }

    /**
     * Runs an update as the program does, takes the step in its pause before the downloads, and
     * returns the errors that it showed once it has ended.
     */
    static List<String> updateWith(ThrowingConsumer<UpdateService> stepInPause) throws Throwable {
        UpdateService update = new UpdateService(panel);
        // Counted down by the callback once the update has ended; closeErrorsUntil waits on it.
        CountDownLatch ended = new CountDownLatch(1);
        update.setCallback(ended::countDown);
        // Cleared so that a status left by an earlier run cannot end the wait below early.
        panel.setLabelStatus("");
        update.start();
        // Waits up to 10 s (500 × 20 ms) for the status of the pause; if it never shows, the step
        // is taken anyway.
        for (int i = 0; i < 500 && !label("labelStatus").equals("Подготовка..."); i++)
            Thread.sleep(20);
        stepInPause.accept(update);
        return WindowIT.closeErrorsUntil(ended);
    }

    @Test
    void archivesAreUnpackedAndRecordedInTheirMappers() throws Exception {
        Map<String, AbstractResource> resources = resources();
        CompressedResource assets = (CompressedResource) resources.get("assets.zip");
        CompressedRuntimeResource runtime = (CompressedRuntimeResource) resources.get("jre.tar.gz");
        // Neither archive has a mapper record yet, so both are invalid before any download.
        assertTrue(assets.isInvalid() && runtime.isInvalid(), "no mapper yet");

        download(assets);
        download(runtime);
        assets.extract();
        runtime.extract();

        // extract deletes each archive after unpacking; zip entries land under runtimes, so
        // assets/readme.txt appears as runtimes/assets/readme.txt.
        assertFalse(Files.exists(assets.getPath()) || Files.exists(runtime.getPath()), "archives deleted");
        assertEquals("placeholder", Files.readString(storage.resolve("runtimes/assets/readme.txt")));
        assertEquals(storage.resolve("runtimes/jre/bin/java"), runtime.getExecutableBinary());
        // Running java -version with exit code 0 shows the unpacked runtime is usable, not just
        // present.
        assertEquals(0, new ProcessBuilder(runtime.getExecutableBinary().toString(), "-version").start().waitFor());
        assertFalse(assets.isInvalid());
        assertFalse(runtime.isInvalid());

        // A new archive on the server, or an unpacked file of another size, makes it invalid again.
        Resource newArchive = entry("{\"type\":\"ARCHIVE\",\"name\":\"assets.zip\",\"url\":\"%domain%/files/assets.zip\","
                + "\"path\":\"%runtimes-path%/assets.zip\",\"hash\":\"another\"}");
        // A listed hash that differs from the recorded one makes a newly created resource invalid
        // though the unpacked files are unchanged.
        assertTrue(new ResourceFactory().createResource(newArchive).isInvalid());
        // placeholder is 11 bytes and changed text 12, so the unpacked file no longer has its
        // recorded size.
        Files.writeString(storage.resolve("runtimes/assets/readme.txt"), "changed text");
        assertTrue(assets.isInvalid());
    }
}
