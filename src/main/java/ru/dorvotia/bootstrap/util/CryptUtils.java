/*
 * Hashes a file by streaming it through a digest, so the whole file is never held in memory.
 */
package ru.dorvotia.bootstrap.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public class CryptUtils {

    /**
     * The MD5 of the file's bytes as lowercase hex. A file that can't be read is an
     * UncheckedIOException.
     */
    public static String md5(Path path) {
        // DigestInputStream adds every byte read to the digest, so draining it into a null stream
        // hashes the whole file.
        try (DigestInputStream input = new DigestInputStream(Files.newInputStream(path), MessageDigest.getInstance("MD5"))) {
            input.transferTo(OutputStream.nullOutputStream());
            return HexFormat.of().formatHex(input.getMessageDigest().digest());
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to hash " + path, e);
        } catch (NoSuchAlgorithmException e) {
            // Every Java SE platform is required to provide MD5, so this case is not expected.
            throw new IllegalStateException(e);
        }
    }
}
