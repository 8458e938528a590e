/*
 * Stand-in for the game's servers (backend, store API, store images, CDNs), which can't be had
 * here: an HTTPS server on 127.0.0.1:443 that answers each request with the file
 * <data folder>/<host>/<path>[?<query>], and 404 for anything else. The hosts file and trust store
 * beside this folder point the app's fixed https names at it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    public static final Path HOME = Paths.get("stubs", "server");

    private static HttpsServer server;
    private static volatile Path dataFolder = HOME.resolve("data");

    /** Starts the server once per JVM; later calls only change the folder it answers from. */
    public static synchronized void start(Path folder) throws IOException, GeneralSecurityException {
        dataFolder = folder;
        if (server != null) return;

        char[] password = "standin".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(HOME.resolve("server.p12").toFile())) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StandInServer::answer);
        server.start();
    }

    /** Answers with the request's file from the data folder, or 404. */
    public static void answer(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String name = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        Path file = dataFolder.resolve(host + name).normalize();
        if (file.startsWith(dataFolder) && Files.isRegularFile(file)) {
            byte[] body = Files.readAllBytes(file);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
    }
}
