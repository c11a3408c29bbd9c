/*
 * Opens a connection to the resource's url and streams it block by block into the resource's path.
 * Each block is reported to the shared animator, and the update service is checked for
 * cancellation. At the end the byte count is compared with the size the server gave. Failures are
 * sorted by where they happen: opening or reading gives ConnectionException, while creating
 * folders or writing gives ResourceFileException.
 */
package ru.dorvotia.bootstrap.service.update;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.file.Files;

import lombok.RequiredArgsConstructor;

import ru.dorvotia.bootstrap.service.UpdateService;
import ru.dorvotia.bootstrap.service.http.HttpRequest;
import ru.dorvotia.bootstrap.service.update.exception.CancelledException;
import ru.dorvotia.bootstrap.service.update.exception.ConnectionException;
import ru.dorvotia.bootstrap.service.update.exception.NotCompleteException;
import ru.dorvotia.bootstrap.service.update.exception.ResourceFileException;
import ru.dorvotia.bootstrap.service.update.resource.AbstractResource;

/**
 * Downloads one resource from its url to its path.
 */
@RequiredArgsConstructor
public class ResourceDownloader {

    private final ResourceDownloadAnimator animator;
    private final AbstractResource resource;
    private final UpdateService updateService;

    /**
     * A failed connection or read is a ConnectionException, and so is a download that ends with
     * another byte count than the resource's size (a NotCompleteException inside). A failed write
     * is a ResourceFileException. The update's cancellation stops it between two blocks.
     */
    public void process() throws CancelledException, ResourceFileException, ConnectionException {
        InputStream input;
        try {
            URLConnection connection = new HttpRequest("GET", null, resource.getUrl()).createUrl().openConnection();
            // Both timeouts are 15 000 ms, so a stalled server makes the connect or a read fail
            // with an IOException instead of hanging.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setUseCaches(false);
            // For an HTTP url the request is sent here, so an error status also surfaces at this
            // point as an IOException.
            input = connection.getInputStream();
        } catch (IOException e) {
            throw new ConnectionException(e);
        }

        long downloaded = 0;
        // The stream is taken into try-with-resources only after the connect block succeeded, so
        // it is closed on every later path, cancellation included.
        try (InputStream in = input) {
            Files.createDirectories(resource.getPath().getParent());
            try (OutputStream output = Files.newOutputStream(resource.getPath())) {
                byte[] buffer = new byte[8192];
                int count;
                // read wraps its own IOException as ConnectionException, so the catch below
                // doesn't mistake a dropped connection for a write failure.
                while ((count = read(in, buffer)) != -1) {
                    // Checked after a block has arrived but before it is written, so on cancel at
                    // most one 8192-byte block is read in vain and it is not counted.
                    if (updateService.isCancelled())
                        throw new CancelledException();

                    output.write(buffer, 0, count);
                    downloaded += count;
                    animator.addDownloaded(count);
                }
            }
        } catch (IOException e) {
            throw new ResourceFileException(e);
        }

        // Example: a size of 1000 with a stream that ends after 900 bytes gives "Downloaded 900 of
        // 1000 bytes of <name>". Receiving more bytes than the size fails the same way.
        if (downloaded != resource.getSize())
            throw new ConnectionException(new NotCompleteException(resource,
                    "Downloaded " + downloaded + " of " + resource.getSize() + " bytes of " + resource.getName()));
    }

    private int read(InputStream input, byte[] buffer) throws ConnectionException {
        try {
            return input.read(buffer);
        } catch (IOException e) {
            throw new ConnectionException(e);
        }
    }
}
