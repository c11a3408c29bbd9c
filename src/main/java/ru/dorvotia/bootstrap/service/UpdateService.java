/*
 * Runs the update flow on its own thread. First it resolves the working HTTP domain and fetches
 * the resource list. It then downloads and extracts the resources that report themselves invalid,
 * driving the progress panel as it goes. Finally it either hands off to a separate updater
 * process, when the bootstrap's own file was among those downloaded, or starts the launcher.
 * start() launches the thread, cancel() runs the callback and interrupts the thread, and
 * isCancelled() reads that interrupt flag. prepareResources replaces the resources list once, and
 * the later stages read it on the same thread.
 */
package ru.dorvotia.bootstrap.service;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;

import ru.dorvotia.bootstrap.Bootstrap;
import ru.dorvotia.bootstrap.config.UpdaterConfig;
import ru.dorvotia.bootstrap.gui.panel.PanelProgress;
import ru.dorvotia.bootstrap.service.bootstrap.exception.BootstrapException;
import ru.dorvotia.bootstrap.service.bootstrap.process.ProcessParams;
import ru.dorvotia.bootstrap.service.http.HttpDomainResolver;
import ru.dorvotia.bootstrap.service.http.exception.BadRequestException;
import ru.dorvotia.bootstrap.service.http.exception.ServerException;
import ru.dorvotia.bootstrap.service.update.ResourceDownloadAnimator;
import ru.dorvotia.bootstrap.service.update.ResourceDownloader;
import ru.dorvotia.bootstrap.service.update.ResourceFactory;
import ru.dorvotia.bootstrap.service.update.exception.CancelledException;
import ru.dorvotia.bootstrap.service.update.exception.ConnectionException;
import ru.dorvotia.bootstrap.service.update.exception.ResourceFileException;
import ru.dorvotia.bootstrap.service.update.resource.AbstractResource;
import ru.dorvotia.bootstrap.service.update.resource.BootstrapResource;
import ru.dorvotia.bootstrap.service.update.resource.CompressedResource;
import ru.dorvotia.bootstrap.service.update.resource.CompressedRuntimeResource;
import ru.dorvotia.bootstrap.service.update.resource.LauncherResource;
import ru.dorvotia.bootstrap.service.update.resource.UpdaterResource;
import ru.dorvotia.bootstrap.util.MessageUtils;
import ru.dorvotia.bootstrap.util.ProgramUtils;

public class UpdateService {

    @Getter
    private final LauncherBootstrapService launcherBootstrapService;

    @Getter
    private final PanelProgress panelProgress;

    @Getter
    private final ResourceFactory factory;

    /**
     * The thread is created in the constructor, so start() can succeed only once per instance; a
     * second Thread.start call throws.
     */
    @Getter
    private final Thread thread;

    /**
     * Both a user's cancel() and the final cancel() at the end of process() run this callback.
     */
    @Getter
    @Setter
    private Runnable callback;

    /**
     * Empty until the list is had, so the later stages still run when it can't be had.
     */
    @Getter
    private List<AbstractResource> resources = new ArrayList<>();

    public UpdateService(PanelProgress panelProgress) {
        this.panelProgress = panelProgress;
        this.thread = new Thread(this::process);
        this.thread.setName("UpdaterService Thread");
        this.factory = new ResourceFactory();
        this.launcherBootstrapService = new LauncherBootstrapService();
    }

    /**
     * isInterrupted reads the flag without clearing it. The Thread.sleep in pauseUpdate does clear
     * it when it throws, but that path raises CancelledException at once.
     */
    public boolean isCancelled() {
        return this.thread.isInterrupted();
    }

    public void start() {
        this.thread.start();
    }

    /**
     * The callback runs before the interrupt is set. When process() calls this method on its own
     * thread, the interrupt only marks the thread that is about to finish.
     */
    public void cancel() {
        if (callback != null)
            callback.run();
        this.thread.interrupt();
    }

    /**
     * Each stage catches its own failures and shows an error, then the next stage still runs, except
     * that the launcher is not started on files that a cancelled or failed download left
     * incomplete; a cancellation shows no error. The final cancel() fires the callback on success,
     * failure and cancellation alike.
     */
    private void process() {
        // This must run first: the domain stored in the environment here is later passed to the
        // launcher as its domain=... argument.
        resolveHttpDomain();

        try {
            prepareResources();
        } catch (ServerException | BadRequestException | IOException exception) {
            Bootstrap.getLogger().error("Failed to prepare resources", exception);
            MessageUtils.printError("Произошла ошибка", "Не удалось получить список обновлений.");
        }

        // filesComplete stays true when nothing needed updating, or when every download and
        // extraction finished.
        boolean filesComplete = true;
        try {
            findAndUpdateInvalidResources();
        } catch (CancelledException exception) {
            Bootstrap.getLogger().info("Update cancelled");
            filesComplete = false;
        } catch (ResourceFileException | ConnectionException | BootstrapException exception) {
            Bootstrap.getLogger().error("Failed to update resources", exception);
            MessageUtils.printError("Произошла ошибка", "Не удалось обновить программу.");
            // Only the updater's hand-off throws BootstrapException, after every download is done.
            filesComplete = exception instanceof BootstrapException;
        }

        try {
            if (filesComplete)
                startLauncher();
        } catch (BootstrapException | ResourceFileException exception) {
            Bootstrap.getLogger().error("Failed to start launcher", exception);
            MessageUtils.printError("Произошла ошибка", "Не удалось запустить лаунчер.");
        }

        cancel();
    }

    private void resolveHttpDomain() {
        HttpDomainResolver httpDomainResolver = new HttpDomainResolver(Bootstrap.getLogger(), Bootstrap.getEnvironment());

        String workingDomain = httpDomainResolver.resolve();
        Bootstrap.getEnvironment().setHttpDomain(workingDomain);

        Bootstrap.getLogger().info("Working HTTP domain: " + workingDomain);
    }

    private void prepareResources() throws ServerException, BadRequestException, IOException {
        // If the finder throws, the field keeps its earlier value, the empty list.
        this.resources = this.factory.getResourceFinder().buildResources();
    }

    private void findAndUpdateInvalidResources() throws CancelledException, ResourceFileException, ConnectionException, BootstrapException {
        // With an empty list, the downloads are skipped and no bootstrap resource is found, so
        // control goes straight to startLauncher.
        List<AbstractResource> invalidResources = this.resources.stream().filter(AbstractResource::isInvalid).collect(Collectors.toList());

        if(!invalidResources.isEmpty()) {
            panelProgress.setBouncing(true);
            panelProgress.setLabelStatus("Подготовка...");
            panelProgress.setLabelPercent("");
            panelProgress.setLabelDescription("Это займет пару мгновений...");

            // Running launcher and client processes are killed before any file is replaced.
            launcherBootstrapService.destroyLauncherProcesses();

            // An interrupt during this one-second pause becomes CancelledException.
            pauseUpdate();

            List<CompressedResource> invalidCompressedResources = new ArrayList<>();

            panelProgress.setProgress(0.0D);
            panelProgress.setLabelStatus("Обновление...");
            panelProgress.setLabelDescription("");

            // Try-with-resources closes the animator even when a download throws. Compressed
            // resources are only collected in this loop; they are extracted after every download
            // has finished.
            try (ResourceDownloadAnimator downloadAnimator = new ResourceDownloadAnimator(panelProgress)) {
                // The animator's total is the size of the invalid resources being downloaded.
                downloadAnimator.start(invalidResources.stream().mapToLong(AbstractResource::getSize).sum());

                for (AbstractResource invalidResource : invalidResources) {
                    ResourceDownloader resourceDownloader = new ResourceDownloader(downloadAnimator, invalidResource, this);
                    resourceDownloader.process();

                    if (invalidResource instanceof CompressedResource)
                        invalidCompressedResources.add((CompressedResource) invalidResource);
                }
            }

            panelProgress.setBouncing(true);
            panelProgress.setLabelStatus("Установка...");
            // The panel shows half progress while it bounces during extraction.
            panelProgress.setProgress(0.5D);
            panelProgress.setLabelPercent("");
            panelProgress.setLabelDescription("Это займет пару мгновений...");

            for (CompressedResource invalidCompressedResource : invalidCompressedResources) {
                invalidCompressedResource.extract();
            }
        }

        // Only the invalid resources are searched. For example, if the bootstrap jar was
        // downloaded, the updater hand-off runs. If only the launcher jar was downloaded, this
        // method returns and process() starts the launcher.
        Optional<BootstrapResource> bootstrapResource = invalidResources.stream()
                .filter(abstractResource -> abstractResource instanceof BootstrapResource)
                .map(abstractResource -> (BootstrapResource) abstractResource)
                .findFirst();

        if (bootstrapResource.isPresent())
            startUpdater(bootstrapResource.get());
    }

    private void pauseUpdate() throws CancelledException {
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException ignored) {
            throw new CancelledException();
        }
    }

    private void startUpdater(BootstrapResource bootstrapResource) throws BootstrapException {
        panelProgress.setLabelStatus("Запуск обновления...");

        UpdaterResource updaterResource = null;
        CompressedRuntimeResource compressedRuntimeResource = null;

        // The updater and the runtime are looked up in the full list, not just the invalid ones,
        // because they may already be up to date. When several resources match, the last one wins.
        for (AbstractResource resource : this.resources) {
            if (resource instanceof UpdaterResource) {
                updaterResource = (UpdaterResource) resource;
            }

            if (resource instanceof CompressedRuntimeResource) {
                compressedRuntimeResource = (CompressedRuntimeResource) resource;
            }
        }

        if (compressedRuntimeResource == null)
            throw new BootstrapException("Runtime not found!");

        if (updaterResource == null)
            throw new BootstrapException("Updater not found!");

        // The key names both the config file and the updater's configKey parameter. With key K,
        // the file is <updater folder>/K.json, and the updater is started with configKey set to K.
        String configKey = String.valueOf(System.currentTimeMillis());

        UpdaterConfig updaterConfig = new UpdaterConfig(Paths.get(
                updaterResource.getPath().getParent() + "/" + configKey + ".json"
        ));
        // The downloaded bootstrap is recorded as the source and this program's path as the
        // target.
        updaterConfig.setPathFrom(bootstrapResource.getPath());
        updaterConfig.setPathTo(ProgramUtils.getProgramPath());

        try {
            updaterConfig.writeToDisk();
        } catch (IOException exception) {
            throw new BootstrapException(exception);
        }

        try {
            ProcessBuilder processBuilder = new ProcessBuilder()
                    .command(new ProcessParams()
                            .put(compressedRuntimeResource.getExecutableBinary().toString())
                            .systemParam("configKey", configKey)
                            .put("-jar")
                            .put(updaterResource.getPath().toString())
                            .build())
                    .redirectErrorStream(true)
                    .directory(updaterResource.getPath().getParent().toFile());

            // The updater is started without waiting for it, and then this program is halted.
            processBuilder.start();

            ProgramUtils.haltProgram();
        } catch (IOException | ResourceFileException exception) {
            throw new BootstrapException(exception);
        }
    }

    private void startLauncher() throws ResourceFileException, BootstrapException {
        // Progress is set to full before the launcher starts, because startLauncher blocks until
        // the launcher reports that it has started.
        panelProgress.setProgress(1.0D);
        panelProgress.setLabelStatus("Запуск...");

        LauncherResource launcherResource = null;
        CompressedRuntimeResource runtimeResource = null;

        // Because of the else-if, a resource that is both a launcher and a runtime counts only as
        // the launcher. When several resources match, the last one wins.
        for (AbstractResource resource : this.resources) {
            if (resource instanceof LauncherResource) {
                launcherResource = (LauncherResource) resource;
            } else if (resource instanceof CompressedRuntimeResource) {
                runtimeResource = (CompressedRuntimeResource) resource;
            }
        }

        if (launcherResource == null)
            throw new BootstrapException("Launcher not found!");

        if (runtimeResource == null)
            throw new BootstrapException("Runtime not found!");

        // The runtime's executable is passed as the JRE path. The domain argument comes from the
        // environment value set by resolveHttpDomain.
        launcherBootstrapService.startLauncher(launcherResource.getPath(), runtimeResource.getExecutableBinary());
    }
}
