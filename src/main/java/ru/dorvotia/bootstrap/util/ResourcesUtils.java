/*
 * Loads fonts and images from classpath resources. Images are cached for the life of the process
 * in a concurrent map keyed by resource path. Font lookups build a new Font on every call and fall
 * back from a bundled file to installed fonts to a default. Neither method throws: images fall
 * back to a blank pixel and fonts to a plain default font.
 */
package ru.dorvotia.bootstrap.util;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class ResourcesUtils {

    /**
     * Entries are never removed, so each distinct path stays in memory, placeholder images
     * included.
     */
    private static final Map<String, BufferedImage> BUFFERED_IMAGES_CACHE = new ConcurrentHashMap<>();

    public static Font getOrCreateFont(String name, float size) {
        return findRegisteredFont(name, size);
    }

    public static BufferedImage getOrCreateBufferedImage(String path) {
        // The check and the later put are separate steps, so two threads can both load the same
        // path; the last put wins.
        if (BUFFERED_IMAGES_CACHE.containsKey(path))
            return BUFFERED_IMAGES_CACHE.get(path);

        // If opening or decoding fails, this 1x1 ARGB placeholder is returned and cached.
        BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        // A missing resource gives a null stream; ImageIO.read then throws, and that is caught
        // below, leaving the placeholder.
        try (InputStream inputStream = getResourceInputStream(path)) {
            // ImageIO.read gives null when no reader knows the format.
            image = Optional.ofNullable(ImageIO.read(inputStream)).orElse(image);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        BUFFERED_IMAGES_CACHE.put(path, image);
        return image;
    }

    private static Font findRegisteredFont(String name, float size) {
        try {
            // Tried first: a bundled file named after the requested font under /assets/fonts.
            try (InputStream inputStream = getResourceInputStream("/assets/fonts/" + name + ".ttf")) {
                // createFont yields a size-1 font, so deriveFont applies the requested size.
                return Font.createFont(Font.TRUETYPE_FONT, inputStream).deriveFont(size);
            }
        } catch (Throwable ignored) {
        }

        GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        Font[] fonts = graphicsEnvironment.getAllFonts();

        for (Font font : fonts) {
            // Second choice: an installed font whose name matches exactly.
            if (!font.getName().equals(name)) continue;

            return font.deriveFont(size);
        }

        if (fonts.length > 0) {
            for (Font font : fonts) {
                // Third choice: the first installed font whose name starts with the requested one,
                // for example "Arial" matching "Arial Bold".
                if (!font.getName().startsWith(name)) continue;

                return font.deriveFont(size);
            }
        }

        // The size is truncated, so 13.5 becomes 13.
        return new Font(null, Font.PLAIN, (int) size);
    }

    private static InputStream getResourceInputStream(String path) {
        // A leading slash makes the path absolute from the classpath root; the result is null when
        // the resource is absent.
        return ResourcesUtils.class.getResourceAsStream(path);
    }
}
