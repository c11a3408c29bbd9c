/*
 * Sends a single HTTP request built from a method, content type and host-relative or absolute
 * path, plus optional headers and a JSON or string body. Callers set data and headers, then call
 * execute, which opens the connection, writes the body for POST, and returns the response text on
 * 200. A 400 response raises BadRequestException, other codes raise ServerException, and I/O
 * failures are logged and rethrown. The URL built during sending is kept in a field so failures
 * can report it.
 */
package ru.dorvotia.bootstrap.service.http;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import lombok.Getter;

import ru.dorvotia.bootstrap.Bootstrap;
import ru.dorvotia.bootstrap.logger.SimpleLogger;
import ru.dorvotia.bootstrap.service.http.exception.BadRequestException;
import ru.dorvotia.bootstrap.service.http.exception.ServerException;
import ru.dorvotia.util.JsonUtils;

@Getter
public class HttpRequest {

    private final String method;
    private final String contentType;
    private final String path;
    private final Map<String, String> headers = new HashMap<>();
    private final SimpleLogger logger = new SimpleLogger("HttpRequest");
    /**
     * Holds the body already serialized to text; it stays null when no data was set.
     */
    private String data;
    /**
     * Null until createUrl runs, which happens at the start of each send.
     */
    private URL url;

    public HttpRequest(String method, String contentType, String path) {
        this.method = method;
        this.contentType = contentType;
        this.path = path;
    }

    /**
     * Strings are stored as they are, while any other object is serialized to JSON with the shared
     * default mapper.
     */
    public void setData(Object data) throws JsonProcessingException {
        this.data = data != null ?
                data instanceof String ? (String) data : JsonUtils.getMapperDefault().writeValueAsString(data)
                : null;
    }

    public URL createUrl() throws MalformedURLException {
        if (path.startsWith("https://") || path.startsWith("http://")) {
            url = new URL(path);
        } else {
            url = new URL("https://" + path);
        }
        return url;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    /**
     * MalformedURLException is caught first because it is an IOException, which lets bad URLs
     * propagate without the failure log; BadRequestException is not logged here either.
     */
    public String execute() throws IOException, ServerException, BadRequestException {
        try {
            return sendToServer();
        } catch (MalformedURLException exception) {
            throw exception;
        } catch (ServerException | IOException exception) {
            logger.error("Failed to send request to " + url, exception);
            throw exception;
        }
    }

    protected String sendToServer() throws IOException, ServerException, BadRequestException {
        HttpURLConnection connection = createConnection(createUrl());
        connection.setRequestMethod(method);
        headers.forEach(connection::setRequestProperty);

        // A body is sent only for POST, so data set on a GET request is silently dropped.
        if (data != null && method.equals("POST")) {
            byte[] bytes = data.getBytes(StandardCharsets.UTF_8);

            connection.setDoOutput(true);
            // The declared content type gets a UTF-8 charset to match the bytes encoded above, and
            // the length is the byte count, not the character count.
            connection.setRequestProperty("Content-Type", contentType + "; charset=utf-8");
            connection.setRequestProperty("Content-Length", String.valueOf(bytes.length));

            try (OutputStream outputStream = connection.getOutputStream()) {
                outputStream.write(bytes);
            }
        }

        try {
            int responseCode = connection.getResponseCode();
            logger.info("Status code: " + responseCode);
            if (responseCode != 200) {
                // Prefers the error stream for the failure body and falls back to the normal input
                // stream when the connection provides none.
                String response = readBuffer(connection.getErrorStream() != null ? 
                        connection.getErrorStream() : connection.getInputStream());
                // Only 400 is treated as a client error; every other non-200 code, including
                // redirects, becomes a ServerException.
                if (responseCode == 400) {
                    throw new BadRequestException(response);
                } else {
                    throw new ServerException(response);
                }
            }
            return readBuffer(connection.getInputStream());
        } catch (IOException exception) {
            // A failure here must not hide the one that came first.
            try {
                // Logs the status and drains the error body so it is logged through readBuffer,
                // while the original exception is still the one thrown.
                logger.info("Request failed, server response was " + connection.getResponseCode());
                readBuffer(connection.getErrorStream() == null ? connection.getInputStream() : connection.getErrorStream());
            } catch (IOException suppressed) {
                exception.addSuppressed(suppressed);
            }
            throw exception;
        }
    }

    /**
     * Lines are joined without separators and decoded as UTF-8. The whole body is logged.
     */
    protected String readBuffer(InputStream inputStream) throws IOException {
        // Try-with-resources closes the given stream once reading ends, even when a read fails.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            StringBuilder stringBuilder = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }

            String response = stringBuilder.toString();
            logger.info("Response: " + response);
            return response;
        }
    }

    protected HttpURLConnection createConnection(URL url) throws IOException {
        Objects.requireNonNull(url);
        logger.info("Open connection to " + url);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Uses 15 s timeouts for connect and read, longer than the 2.5 s domain probes, and takes
        // the User-Agent from the global environment.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setUseCaches(false);
        connection.setRequestProperty("User-Agent", Bootstrap.getEnvironment().getHttpUserAgent());
        return connection;
    }
}
