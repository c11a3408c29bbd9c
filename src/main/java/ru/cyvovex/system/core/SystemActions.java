/*
 * Hands URLs and files to the platform desktop integration to browse, open or edit them, and on
 * Windows writes a per-executable GPU preference into the current user's registry. Each desktop
 * action gets its Desktop from getDesktop, which turns an unsupported desktop or any failure to
 * obtain one into SystemException. The String and Path overloads convert their input and delegate
 * to the URL and File forms. Checked I/O and URI errors are rethrown as SystemException carrying
 * the offending URL or path.
 */
package ru.cyvovex.system.core;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;

import ru.cyvovex.system.core.exception.SystemException;
import ru.cyvovex.system.core.info.os.OsType;
import ru.cyvovex.system.core.windows.WindowsRegistryHelper;

public class SystemActions {

    private SystemActions() {
        throw new IllegalStateException("Utility class");
    }

    private static Desktop getDesktop() throws SystemException {

        // Even when the desktop is reported as supported, obtaining it can still throw, for
        // example in a headless environment, so every Throwable is wrapped.
        if (Desktop.isDesktopSupported())
            try {
                return Desktop.getDesktop();
            } catch (Throwable e) {
                throw new SystemException("Failed to get desktop!", e);
            }

        throw new SystemException("Desktop not supported!");
    }

    public static void browse(String url) throws SystemException {
        try {
            // A malformed string fails here, before getDesktop is reached, so an unsupported
            // desktop is not reported for bad input.
            browse(new URL(url));
        } catch (MalformedURLException e) {
            throw new SystemException("Failed to browse URL: " + url, e);
        }
    }

    public static void browse(URL url) throws SystemException {
        try {
            // toURI is stricter than URL parsing, so a URL holding an unescaped space is accepted
            // by the URL constructor but rejected here with URISyntaxException.
            getDesktop().browse(url.toURI());
        } catch (IOException | URISyntaxException e) {
            throw new SystemException("Failed to browse URL: " + url, e);
        }
    }

    public static void open(Path path) throws SystemException {
        open(path.toFile());
    }

    public static void open(File file) throws SystemException {
        try {
            getDesktop().open(file);
        } catch (IOException e) {
            throw new SystemException("Failed to open file: " + file.getPath(), e);
        }
    }

    public static void edit(Path path) throws SystemException {
        edit(path.toFile());
    }

    public static void edit(File file) throws SystemException {
        try {
            getDesktop().edit(file);
        } catch (IOException e) {
            throw new SystemException("Failed to edit file: " + file.getPath(), e);
        }
    }

    public static void setGpuPerformancePreference(Path path) throws SystemException {
        // On other systems the call returns without doing anything and throws nothing.
        if (OsType.current() != OsType.WINDOWS) return;

        try {
            // The key is created first so that the value written next has a parent key to go
            // under.
            WindowsRegistryHelper.addKey(WindowsRegistryHelper.WRKey.HKCU, "Software\\Microsoft\\DirectX\\UserGpuPreferences");

            // The value name is the executable path wrapped in double quotes.
            WindowsRegistryHelper.addValue(
                    WindowsRegistryHelper.WRKey.HKCU,
                    "Software\\Microsoft\\DirectX\\UserGpuPreferences",
                    "\"" + path + "\"",
                    "GpuPreference=2;".getBytes(),
                    WindowsRegistryHelper.WRType.REG_SZ
            );
        } catch (InterruptedException | IOException e) {
            throw new SystemException("Failed to set GPU preference!", e);
        }
    }
}
