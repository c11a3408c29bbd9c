/*
 * Starts the launcher as a separate JVM process and records launched process ids in on-disk
 * configs so that a later run can kill them. startLauncher builds the command from the given
 * runtime and jar and saves the new process id in the launcher config. It then blocks until the
 * launcher prints its ready line. destroyLauncherProcesses reloads both the game and the launcher
 * configs, kills every recorded process and empties both lists. The two configs are created once
 * in the constructor and shared by both methods.
 */
package ru.dorvotia.bootstrap.service;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;

import lombok.Getter;

import ru.dorvotia.bootstrap.Bootstrap;
import ru.dorvotia.bootstrap.config.GameBoostrapConfig;
import ru.dorvotia.bootstrap.config.LauncherBoostrapConfig;
import ru.dorvotia.bootstrap.service.bootstrap.exception.BootstrapException;
import ru.dorvotia.bootstrap.service.bootstrap.process.ProcessData;
import ru.dorvotia.bootstrap.service.bootstrap.process.ProcessParams;
import ru.cyvovex.system.core.exception.SystemException;
import ru.cyvovex.system.process.ProcessActions;
import ru.cyvovex.system.process.ProcessId;

public class LauncherBootstrapService {

    @Getter
    private final GameBoostrapConfig gameBoostrapConfig;

    @Getter
    private final LauncherBoostrapConfig launcherBoostrapConfig;

    public LauncherBootstrapService() {
        gameBoostrapConfig = new GameBoostrapConfig();
        launcherBoostrapConfig = new LauncherBoostrapConfig();
    }

    public void startLauncher(Path launcherPath, Path jrePath) throws BootstrapException {
        try {
            String workingDomain = Bootstrap.getEnvironment().getHttpDomain();

            // The argument order is: the runtime binary, the "launched" system parameter, -jar,
            // the jar path, and then domain=<host> as a program argument. The working directory is
            // the jar's folder. Error output is merged into standard output, so validateStartup
            // reads both through one reader.
            ProcessBuilder processBuilder = new ProcessBuilder()
                    .command(new ProcessParams()
                            .put(jrePath.toString())
                            .systemParam("launched", true)
                            .put("-jar")
                            .put(launcherPath.toString())
                            .put("domain=" + workingDomain)
                            .build())
                    .redirectErrorStream(true)
                    .directory(launcherPath.getParent().toFile());

            // Blanking _JAVA_OPTIONS in the child's environment stops any options set in that
            // variable from reaching the launcher's JVM.
            processBuilder.environment().put("_JAVA_OPTIONS", "");

            Bootstrap.getLogger().info("Start launcher with domain argument: " + workingDomain);

            Process process = processBuilder.start();

            ProcessData processData = ProcessData.builder()
                    .processId(ProcessId.from(process))
                    .build();

            // If the read throws, the in-memory config is written out instead. The new process id
            // is added in either case.
            try {
                launcherBoostrapConfig.readFromDisk();
            } catch (Exception exception) {
                launcherBoostrapConfig.writeToDisk();
            }

            launcherBoostrapConfig.getProcesses().add(processData);
            launcherBoostrapConfig.writeToDisk(Bootstrap.getLogger());

            // The id is saved before validation runs, so a launcher that exits early is still
            // recorded in the config. An IOException from validation is wrapped in
            // BootstrapException by the catch below.
            validateStartup(process);
        } catch (IOException | SystemException exception) {
            throw new BootstrapException(exception);
        }
    }

    /**
     * Blocks until a line contains "Launcher is started" or the output ends, which happens when
     * the process exits and readLine returns null; that is a failed start. There is no timeout.
     */
    private void validateStartup(Process process) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line = reader.readLine();
            while (line != null && !line.contains("Launcher is started")) {
                line = reader.readLine();
            }
            if (line == null)
                throw new IOException("The launcher ended before it was started");
        }
    }

    /***
     * Завершает сохранённые процессы клиентов и лаунчера и удаляет их из конфигов
     */
    public void destroyLauncherProcesses() {
        // The config is reloaded first so that ids written by earlier runs are seen.
        gameBoostrapConfig.readFromDisk(Bootstrap.getLogger());

        // The predicate returns true for every entry, so the list is emptied even when a kill
        // fails; a failure is only logged. The flag is therefore true whenever the list had any
        // entry, and the file is rewritten only in that case.
        boolean isClientConfigChanged = gameBoostrapConfig.getProcesses().removeIf((processData) -> {
            try {
                ProcessActions.kill(processData.getProcessId());
                Bootstrap.getLogger().info("Client " + processData.getClientName() + " process #" + processData.getProcessId() + " destroyed");
            } catch (SystemException exception) {
                Bootstrap.getLogger().error("Failed to destroy client process", exception);
            }
            return true;
        });

        if(isClientConfigChanged)
            gameBoostrapConfig.writeToDisk(Bootstrap.getLogger());

        launcherBoostrapConfig.readFromDisk(Bootstrap.getLogger());

        // This covers launcher processes, including any that startLauncher recorded.
        boolean isLauncherConfigChanged = launcherBoostrapConfig.getProcesses().removeIf((processData) -> {
            try {
                ProcessActions.kill(processData.getProcessId());
                Bootstrap.getLogger().info("Launcher process #" + processData.getProcessId() + " destroyed");
            } catch (SystemException exception) {
                Bootstrap.getLogger().error("Failed to destroy launcher process", exception);
            }
            return true;
        });

        if(isLauncherConfigChanged)
            launcherBoostrapConfig.writeToDisk(Bootstrap.getLogger());
    }
}
