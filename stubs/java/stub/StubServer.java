package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's PHP backend (the real one can't be had here): one HTTPS server that
 * serves every android_*.php path the app calls, on every host the app names (stubs/hosts points
 * them at this machine). Records live in an in-memory H2 database made from stubs/db/*.sql;
 * each answer is computed from the stored rows and the request.
 *
 * System properties: stub.ip (bind address, default 127.0.0.1), stub.port (443),
 * stub.keystore (PKCS12 key pair, password "changeit"), stub.dir (the stubs/ folder).
 */
public final class StubServer {

    /** One endpoint: computes the answer (JSONObject, JSONArray, String or byte[]) of a request. */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    private static final Map<String, Handler> ROUTES = new HashMap<>();
    private static HttpsServer server;

    private StubServer() {
    }

    public static void route(String path, Handler handler) {
        ROUTES.put(path, handler);
    }

    /** Starts the server once per JVM; a second call does nothing, a port it can't bind stops it. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        Db.reset();
        registerAll();
        String ip = System.getProperty("stub.ip", "127.0.0.1");
        int port = Integer.parseInt(System.getProperty("stub.port", "443"));
        HttpsServer s;
        try {
            s = HttpsServer.create(new InetSocketAddress(ip, port), 50);
        } catch (BindException e) {
            throw new IllegalStateException("The stub can't listen on " + ip + ":" + port
                    + " (port 443 needs root; -Dstub.ip and -Dhosts.file move it)", e);
        }
        SSLContext ssl = sslContext();
        warmUp(ssl);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.createContext("/", StubServer::serve);
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        s.start();
        server = s;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The stubs/ folder (schema, seed rows, uploads). */
    public static Path dir() {
        return Paths.get(System.getProperty("stub.dir", "stubs"));
    }

    private static void registerAll() {
        AuthEndpoints.register();
        PosEndpoints.register();
        MasterDataEndpoints.register();
        CatalogEndpoints.register();
        AccountsEndpoints.register();
        HrEndpoints.register();
        ChatEndpoints.register();
        SuperBotEndpoints.register();
        route("uploads", Uploads::serve);
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /**
     * The JDK's TLS classes read their EC groups once, from the first provider that offers them;
     * under Robolectric that is Conscrypt, which they cannot read. Load them with it set aside.
     */
    private static void warmUp(SSLContext ssl) {
        Provider[] providers = Security.getProviders();
        Provider first = providers[0];
        boolean conscrypt = first.getName().startsWith("Conscrypt");
        if (conscrypt) {
            Security.removeProvider(first.getName());
        }
        try {
            ssl.createSSLEngine();
        } finally {
            if (conscrypt) {
                Security.insertProviderAt(first, 1);
            }
        }
    }

    private static void serve(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            Req req = Req.parse(ex);
            String path = ex.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            Handler h = ROUTES.get(name);
            if (h == null && path.contains("/uploads/")) {
                h = ROUTES.get("uploads");
            }
            Object answer = h == null ? null : h.handle(req);
            if (h == null) {
                status = 404;
                body = ("{\"success\":false,\"message\":\"No such path: " + path + "\"}").getBytes(StandardCharsets.UTF_8);
            } else if (answer instanceof byte[]) {
                body = (byte[]) answer;
                type = "application/octet-stream";
            } else {
                body = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            body = ("{\"success\":false,\"message\":\"" + e.getClass().getSimpleName() + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
