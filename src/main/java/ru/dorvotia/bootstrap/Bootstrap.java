/*
 * Starts the bootstrap: stores the command-line arguments, adjusts JVM-wide system properties,
 * opens a log writer, and logs the version and program path. It then builds the window and starts
 * an update service that reports into the window's progress panel and calls haltProgram as its
 * callback. The environment, logger, frame controller and arguments are static and exposed through
 * Lombok getters to the rest of the program.
 */
package ru.dorvotia.bootstrap;

import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.Getter;

import ru.dorvotia.bootstrap.environment.BootstrapEnvironment;
import ru.dorvotia.bootstrap.gui.FrameController;
import ru.dorvotia.bootstrap.logger.SimpleLogger;
import ru.dorvotia.bootstrap.service.UpdateService;
import ru.dorvotia.bootstrap.util.ProgramUtils;

public class Bootstrap {

    @Getter
    private static final BootstrapEnvironment environment = new BootstrapEnvironment();
    @Getter
    private static final SimpleLogger logger = new SimpleLogger("Bootstrap");
    @Getter
    private static FrameController frameController;
    @Getter
    private static List<String> arguments;

    public static void main(String[] args) {
        // With arguments this is a fixed-size list backed by args; with none it is an empty,
        // growable ArrayList.
        arguments = args.length > 0 ? Arrays.asList(args) : new ArrayList<>();
        setupSystemProperties();
        logger.createWriter("boostrap");
        logger.info("Boostrap is started!");
        logger.info("Version: " + environment.getBootstrapVersion());
        logger.info("Program path: " + ProgramUtils.getProgramPath());
        frameController = new FrameController();
        // FrameController is built first because the update service needs its progress panel.
        UpdateService updateService = new UpdateService(frameController.getPanelProgress());
        updateService.setCallback(ProgramUtils::haltProgram);
        updateService.start();
    }

    private static void setupSystemProperties() {
        System.setProperty("file.encoding", "UTF-8");
        System.setProperty("java.net.preferIPv4Stack", "true");
        System.setProperty("http.agent", environment.getHttpUserAgent());
        // Drop the cached default charset so the new file.encoding is picked up
        try {
            Field field = Charset.class.getDeclaredField("defaultCharset");
            field.setAccessible(true);
            field.set(null, null);
        } catch (Throwable ignored) {

        }
    }

}
