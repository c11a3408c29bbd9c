/*
 * Stand-in for the BlockHaven update server, which can't be had here; it is not the real server.
 * Run by stubs/serve as: java stubs/UpdateServer.java FOLDER KEYSTORE (PKCS12, password changeit).
 *
 * HTTPS on 127.0.0.1:443 for every name that the hosts file stubs/hosts points here: the primary
 * and backup domains and the CDN mirror. It answers /probe and /health.bin with 200,
 * /bootstrap/<system> with the resource list, and /files/<name> with that file of FOLDER. The list
 * is worked out from the files in FOLDER at each request, md5 and size from the files themselves:
 * bootstrap.jar, updater.jar and launcher.jar are those resources, a .tar.gz or .zip whose name
 * starts with "jre" is the runtime and any other one an archive. Its mirrors are a name that
 * resolves here and one that does not.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class UpdateServer {

    private static final String CDN_URLS = "[\"cdn-down.blockhaven.example\",\"cdn.blockhaven.example\"]";

    public static void main(String[] args) throws Exception {
        Path folder = Paths.get(args[0]);
        char[] password = "changeit".toCharArray();

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream input = Files.newInputStream(Paths.get(args[1]))) {
            keyStore.load(input, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/probe", exchange -> send(exchange, new byte[0]));
        server.createContext("/health.bin", exchange -> send(exchange, new byte[0]));
        server.createContext("/bootstrap/", exchange -> send(exchange, list(folder).getBytes(StandardCharsets.UTF_8)));
        server.createContext("/files/", exchange -> {
            Path file = folder.resolve(exchange.getRequestURI().getPath().substring("/files/".length()));
            if (!Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            send(exchange, Files.readAllBytes(file));
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Update server is listening on 127.0.0.1:443 with the files of " + folder.toAbsolutePath());
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI());
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
        }
    }

    private static String list(Path folder) throws IOException {
        List<String> resources;
        try (Stream<Path> files = Files.list(folder)) {
            resources = files.filter(Files::isRegularFile).sorted().map(UpdateServer::entry)
                    .filter(entry -> !entry.isEmpty()).collect(Collectors.toList());
        }
        return "{\"cdnUrls\":[{\"urls\":" + CDN_URLS + "}],\"resources\":[" + String.join(",", resources) + "]}";
    }

    private static String entry(Path file) {
        String name = file.getFileName().toString();
        boolean archive = name.endsWith(".tar.gz") || name.endsWith(".zip");
        String type = name.equals("bootstrap.jar") ? "BOOTSTRAP"
                : name.equals("updater.jar") ? "UPDATER"
                : name.equals("launcher.jar") ? "LAUNCHER"
                : archive && name.startsWith("jre") ? "RUNTIME"
                : archive ? "ARCHIVE" : null;
        if (type == null)
            return "";

        try {
            byte[] bytes = Files.readAllBytes(file);
            String hash = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bytes));
            return "{\"type\":\"" + type + "\",\"name\":\"" + name + "\",\"url\":\"%domain%/files/" + name
                    + "\",\"path\":\"" + (archive ? "%runtimes-path%/" : "%bootstrap-path%/") + name
                    + "\",\"hash\":\"" + hash + "\",\"size\":" + bytes.length + "}";
        } catch (Exception e) {
            throw new IllegalStateException("Failed to read " + file, e);
        }
    }
}
