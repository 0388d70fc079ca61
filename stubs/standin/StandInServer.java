/*
 * Stand-in for the app's backend and data services (app config, feeds, stories, closings, identity,
 * live streams, site config, web pages, weather, location search, geocoding, recommendations, traffic,
 * radar status) and for HockeySDK's crash reports and metrics, which can't be had here. One server
 * answers them all from a data folder, over HTTP on 127.0.0.2:80 and HTTPS on 127.0.0.2:443 with the
 * self-signed certificate in stubs/server.p12. The app's URLs stay as written: stubs/hosts (filled in to
 * target/hosts, -Djdk.net.hosts.file) maps every host they name to ADDRESS (127.0.0.2 unless
 * -Dstandin.address says otherwise) and stubs/truststore.p12 (-Djavax.net.ssl.trustStore) makes the
 * certificate trusted.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    public static final String ADDRESS = System.getProperty("standin.address", "127.0.0.2");
    private static final String KEYSTORE = "stubs/server.p12";
    private static final char[] PASSWORD = "standin".toCharArray();
    /**
     * The data folder being served. A system property, so that a second start from another class
     * loader (Robolectric's sandbox) finds the running server and only points it at its folder.
     */
    private static final String DATA = "standin.data";
    private static final Map<File, byte[]> stored = new ConcurrentHashMap<>();

    /** args[0]: the data folder, stubs/server-data when not given. Runs until the process ends. */
    public static void main(String[] args) throws Exception {
        File data = new File(args.length > 0 ? args[0] : "stubs/server-data");
        start(data);
        System.out.println("stand-in server on http://" + ADDRESS + " and https://" + ADDRESS + ", data " + data);
    }

    /** Starts the server on the data folder, or points the running one at it. */
    public static synchronized void start(File data) throws IOException {
        boolean running = System.getProperty(DATA) != null;
        System.setProperty(DATA, data.getAbsolutePath());
        if (running) {
            return;
        }
        try {
            HttpsServer https = HttpsServer.create();
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            serve(HttpServer.create(), 80);
            serve(https, 443);
        } catch (Exception e) {
            System.clearProperty(DATA);
            throw new IOException("stand-in server can't serve on " + ADDRESS + ":80 and :443 (ports below 1024 need"
                    + " root, the ports must be free, and " + KEYSTORE + " must be readable from the working folder): " + e, e);
        }
    }

    private static void serve(HttpServer server, int port) throws IOException {
        server.bind(new InetSocketAddress(ADDRESS, port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", StandInServer::handle);
        server.start();
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        factory.init(keys, PASSWORD);
        // The JDK's own TLS, not a provider that a Robolectric sandbox installed and may take down again.
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(factory.getKeyManagers(), null, null);
        // Sets up the JDK's TLS tables now, with the JDK's providers only: a Robolectric test puts Conscrypt
        // first among the security providers, and the JDK cannot build them from Conscrypt's EC parameters.
        Provider[] providers = Security.getProviders();
        for (Provider provider : providers) {
            if (provider.getName().startsWith("Conscrypt")) {
                Security.removeProvider(provider.getName());
            }
        }
        try {
            context.createSSLEngine();
        } finally {
            for (int i = 0; i < providers.length; i++) {
                if (providers[i].getName().startsWith("Conscrypt")) {
                    Security.insertProviderAt(providers[i], i + 1);
                }
            }
        }
        return context;
    }

    /*
     * A request for <scheme>://<host>/<path>?<query> is answered from <data>/<host>/<path>, or from
     * <data>/<host>/<path>/index when that is a folder or the path ends in "/"; a file beside it named
     * <name>_<query> answers only requests with that query, and wins over <name>. In these names every
     * character but letters, digits, '.', '-' and the '/' between path segments becomes '_', so
     * feed/stories/1001?apikey=k&alt=json may be answered by feed/stories/1001_apikey_k_alt_json. PUT
     * and POST bodies are kept in memory under <name>, answer the request and later ones for it; a
     * JSON object without an "id" gets one, as a service storing a record gives it (the identity
     * service answers its PUT with the id). A POST is answered 201 Created, as the crash service answers
     * an upload; anything else found is 200, and what isn't found is 404.
     */
    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getQuery();
            File file = new File(System.getProperty(DATA), safe(host + "/" + path, "/"));
            if (file.isDirectory() || path.endsWith("/")) {
                file = new File(file, "index");
            }
            String method = exchange.getRequestMethod();
            byte[] body;
            if (path.contains("..")) {
                body = null;
            } else if (method.equals("PUT") || method.equals("POST")) {
                body = withId(exchange.getRequestBody().readAllBytes());
                stored.put(file, body);
            } else {
                body = query == null ? null : read(new File(file.getParentFile(), file.getName() + "_" + safe(query, "")));
                body = body != null ? body : read(file);
            }
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", contentType(body));
            boolean empty = body.length == 0 || method.equals("HEAD");
            exchange.sendResponseHeaders(method.equals("POST") ? 201 : 200, empty ? -1 : body.length);
            if (!empty) {
                exchange.getResponseBody().write(body);
            }
        } finally {
            exchange.close();
        }
    }

    private static String safe(String name, String keep) {
        return name.replaceAll("[^A-Za-z0-9.\\-" + keep + "]", "_").replaceAll("/+", "/");
    }

    private static byte[] read(File file) throws IOException {
        byte[] body = stored.get(file);
        return body != null || !file.isFile() ? body : Files.readAllBytes(file.toPath());
    }

    private static byte[] withId(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (!text.startsWith("{") || text.contains("\"id\"")) {
            return body;
        }
        String rest = text.substring(1).trim();
        String id = "{\"id\":\"" + UUID.randomUUID() + "\"" + (rest.startsWith("}") ? "" : ",");
        return (id + rest).getBytes(StandardCharsets.UTF_8);
    }

    private static String contentType(byte[] body) {
        String start = new String(body, 0, Math.min(body.length, 64), StandardCharsets.UTF_8).trim();
        if (start.startsWith("{") || start.startsWith("[")) {
            return "application/json; charset=utf-8";
        }
        if (start.regionMatches(true, 0, "<!DOCTYPE html", 0, 14) || start.startsWith("<html")) {
            return "text/html; charset=utf-8";
        }
        return start.startsWith("<") ? "text/xml; charset=utf-8" : "text/plain; charset=utf-8";
    }
}
