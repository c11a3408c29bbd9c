/*
 * Each logger prints a line with the time, level and its own name to the console, and also to one
 * log file once a writer is set. createWriter opens that file and replaces the writer, which is
 * held in a static field. Both info and error go through log, which holds the class lock. Lines
 * from different loggers and threads therefore don't interleave, and a writer swap waits for any
 * line in progress. Lines logged before createWriter reach only the console.
 */
package ru.dorvotia.bootstrap.logger;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;

import ru.dorvotia.bootstrap.util.ProgramUtils;

/**
 * Writes to the console and, once createWriter has been called on any logger, to that log file
 * too: the file is shared by every logger.
 */
public class SimpleLogger {

    /**
     * Static, so one createWriter call sends every logger's lines to the same file; null until
     * that call.
     */
    private static PrintWriter writer;

    private final String name;

    public SimpleLogger(String name) {
        this.name = name;
    }

    /**
     * Starts the log file "<storage path>/<fileName>.log", emptied on each start.
     */
    public void createWriter(String fileName) {
        Path file = ProgramUtils.getStoragePath().resolve(fileName + ".log");
        try {
            Files.createDirectories(file.getParent());
            // Default options of newBufferedWriter truncate an existing file. Autoflush true makes
            // each println reach the file right away.
            setWriter(new PrintWriter(Files.newBufferedWriter(file, StandardCharsets.UTF_8), true));
        } catch (IOException e) {
            // This logs through the old writer, which is null on a first call, so the failure then
            // reaches only the console.
            error("Failed to create log file " + file + ":", e);
        }
    }

    public void info(String message) {
        log(System.out, "INFO", message, null);
    }

    public void error(String message, Throwable throwable) {
        log(System.err, "ERROR", message, throwable);
    }

    /**
     * A static synchronized method locks SimpleLogger.class, the same lock that log takes, so a
     * line never goes half to an old writer.
     */
    private static synchronized void setWriter(PrintWriter printWriter) {
        writer = printWriter;
    }

    private void log(PrintStream console, String level, String message, Throwable throwable) {
        synchronized (SimpleLogger.class) {
            String line = "[" + LocalDateTime.now() + "] [" + level + "] [" + name + "] " + message;

            console.println(line);
            if (throwable != null)
                throwable.printStackTrace(console);

            if (writer != null) {
                writer.println(line);
                if (throwable != null)
                    throwable.printStackTrace(writer);
            }
        }
    }
}
