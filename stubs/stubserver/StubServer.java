// Stand-in (stub server) for the outside services: portal, M3U, vendor, weather chain, remote config, images.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.core.AppConfig;

/**
 * One HTTP server on 127.0.0.1 (a free port) that answers for every outside service the app
 * calls, from the data set in stubs/data (or the folder named by the system property
 * stubserver.data). Requests for the hosts the code writes as literals arrive through the JVM's
 * http.proxyHost/http.proxyPort, as absolute-URI requests, and are answered by host.
 */
public final class StubServer implements HttpHandler {

    private static StubServer running;

    private final HttpServer server;
    private final ExecutorService executor;
    final StubData data;
    private final Portal portal;
    private final Vendor vendor;
    private final Outside outside;
    private final ProxyFront proxy;

    private StubServer(StubData data) throws IOException {
        this.data = data;
        this.portal = new Portal(data);
        this.vendor = new Vendor(data);
        this.outside = new Outside(data);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        // Started from a daemon thread, so the server's dispatcher thread is a daemon too and the
        // stub never keeps the JVM alive.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        proxy = new ProxyFront(port(), executor);
    }

    /** Starts the server once per class loader and returns it; later calls return the same one. */
    public static synchronized StubServer start() {
        if (running == null) {
            try {
                running = new StubServer(StubData.load(dataDir()));
            } catch (IOException e) {
                throw new IllegalStateException("stub server: " + e, e);
            }
        }
        return running;
    }

    /** The data folder: system property stubserver.data, else stubs/data under the working directory. */
    public static File dataDir() {
        String dir = System.getProperty("stubserver.data");
        return dir != null ? new File(dir) : new File(System.getProperty("user.dir"), "stubs/data");
    }

    public void stop() {
        synchronized (StubServer.class) {
            if (running == this) {
                running = null;
            }
        }
        server.stop(0);
        try {
            proxy.close();
        } catch (IOException ignored) {
        }
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The port of the HTTP proxy that answers for the hosts the code names. */
    public int proxyPort() {
        return proxy.port();
    }

    /** http://127.0.0.1:port, no trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /**
     * Points the app at this server: AppConfig's vendor URLs, the Firebase stand-in's database URL
     * (system property firebase.database.url) and the HTTP proxy for the hosts the code names.
     */
    public StubServer configure() {
        String base = baseUrl();
        AppConfig.baseUrl = base;
        AppConfig.domainUrlEndpoint = base + Vendor.DOMAIN_PATH;
        AppConfig.contactDetailUrl = base + Vendor.CONTACT_PATH;
        AppConfig.apkVersionUrl = base + Vendor.VERSION_PATH;
        AppConfig.updateRequestUrl = base + Vendor.UPDATE_PATH;
        System.setProperty("firebase.database.url", firebaseUrl());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(proxyPort()));
        System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
        return this;
    }

    /** Database URL for the Firebase stand-in; it reads <this>/<path>.json. */
    public String firebaseUrl() {
        return baseUrl() + Vendor.FIREBASE_PATH;
    }

    /** The portal address (a ServerEntry's portalUrl): the server root. */
    public String portalUrl() {
        return baseUrl();
    }

    /** The first account of the data whose status is Active. */
    public String username() {
        return data.activeAccount().optString("username");
    }

    public String password() {
        return data.activeAccount().optString("password");
    }

    /** The M3U playlist of the active account (live, movie and series groups). */
    public String m3uUrl() {
        return baseUrl() + "/get.php?username=" + username() + "&password=" + password() + "&type=m3u_plus&output=ts";
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            Request req = new Request(ex);
            if (Outside.HOSTS.contains(req.host)) {
                outside.handle(req);
            } else if (req.proxied && !isLoopback(req.host)) {
                req.sendText(502, "text/plain", "stub server: no route to " + req.host);
            } else {
                route(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private void route(Request req) throws Exception {
        String path = req.path;
        if (path.equals("/")) {
            // The portal's redirect probe: a portal behind a redirect, to its own host.
            req.redirect(req.base + "/");
        } else if (path.endsWith(AppConfig.authPath)) {
            vendor.activation(req);
        } else if (path.startsWith(Vendor.PREFIX) || path.startsWith(Vendor.FIREBASE_PATH + "/")
                || path.startsWith(Vendor.UPDATE_PATH) || path.startsWith(Vendor.APK_PATH)) {
            vendor.handle(req);
        } else if (path.startsWith(Images.PATH)) {
            Images.handle(data, req);
        } else {
            portal.handle(req);
        }
    }

    private static boolean isLoopback(String host) {
        return host.equals("127.0.0.1") || host.equals("localhost") || host.equals("[::1]");
    }

    /** One request: its host, path, parameters (query and form body) and the reply helpers. */
    static final class Request {
        final HttpExchange ex;
        final String method;
        final String host;
        final boolean proxied;
        final String path;
        final Map<String, String> params = new LinkedHashMap<>();
        /** scheme://host:port the client used to reach this server. */
        final String base;

        Request(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            URI uri = ex.getRequestURI();
            proxied = uri.getHost() != null;
            String hostHeader = ex.getRequestHeaders().getFirst("Host");
            String authority = proxied ? uri.getRawAuthority() : hostHeader;
            if (authority == null) {
                authority = "127.0.0.1:" + ex.getLocalAddress().getPort();
            }
            host = (proxied ? uri.getHost() : authority.replaceFirst(":\\d+$", "")).toLowerCase();
            base = "http://" + authority;
            path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : decode(uri.getRawPath());
            parse(uri.getRawQuery());
            if ("POST".equalsIgnoreCase(method)) {
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                    parse(body);
                }
            }
        }

        private void parse(String query) {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                if (!key.isEmpty()) {
                    params.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }

        String param(String name) {
            return params.get(name);
        }

        void sendText(int status, String contentType, String text) throws IOException {
            send(status, contentType + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        void sendJson(Object json) throws IOException {
            sendText(200, "application/json", json.toString());
        }

        void send(int status, String contentType, byte[] body) throws IOException {
            ex.getResponseHeaders().set("Content-Type", contentType);
            if (proxied) {
                ex.getResponseHeaders().set("Connection", "close");
            }
            boolean head = "HEAD".equalsIgnoreCase(method);
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : head ? -1 : body.length);
            if (body.length > 0 && !head) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body);
                }
            }
        }

        void redirect(String location) throws IOException {
            ex.getResponseHeaders().set("Location", location);
            ex.sendResponseHeaders(302, -1);
        }

        void notFound() throws IOException {
            sendText(404, "text/plain", "not found: " + path);
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
