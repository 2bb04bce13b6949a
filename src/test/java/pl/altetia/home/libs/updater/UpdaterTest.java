/*
 * Runs the plug-in's update check against local HTTP servers on free ports and checks which paths
 * it asks for and what it leaves in plugins/update. runAgainst serves a version list, answers
 * download paths with a redirect to a three-byte jar and counts requests per path, with the
 * hypercode.api.url system property pointing at the server while one enable and disable happen.
 * The tests fix which listed version is fetched, that no partial or short jar is kept, that an
 * https download is not redirected to plain http, and the version ordering.
 */
package pl.altetia.home.libs.updater;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdaterTest {

    /**
     * Three versions out of order; the newest is 1.2.0.
     */
    private static final String NEWER = "[{\"version\": \"1.0.1\"}, {\"version\": \"1.2.0\"}, {\"version\": \"1.1.9\"}]";

    @TempDir
    Path dir;
    /** The length the server announces for the three bytes of the new jar. */
    int announcedJarLength = 3;

    /**
     * Enables and disables the plug-in against a local API listing the versions; returns the hits per path. With a
     * front, the API answers there (https) and redirects the download to the plain http server.
     */
    private Map<String, Integer> runAgainst(String versions, HttpsServer front) throws Exception {
        Map<String, Integer> hits = new ConcurrentHashMap<>();
        HttpServer api = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // With no front the Location is a path on the same server; with a front it is an absolute
        // http URL, a step down from https.
        String location = (front == null ? "" : "http://127.0.0.1:" + api.getAddress().getPort()) + "/files/new.jar";
        HttpHandler handler = exchange -> {
            String path = exchange.getRequestURI().getPath();
            hits.merge(path, 1, Integer::sum);
            // Only the versions path and the jar path get a body; every other path,
            // /api/plugins/home and the download paths among them, gets none.
            byte[] body = switch (path) {
                case "/api/plugins/altetia-home" -> ("{\"versions\": " + versions + "}").getBytes();
                case "/files/new.jar" -> new byte[] {1, 2, 3};
                default -> new byte[0];
            };
            // A body gives 200; without one, download paths get 302 and the rest 404. The Location
            // header is added to every answer but only matters with the 302.
            int code = body.length > 0 ? 200 : path.startsWith("/api/plugins/altetia-home/download/") ? 302 : 404;
            exchange.getResponseHeaders().add("Location", location);
            // The jar announces announcedJarLength bytes whatever is written; -1 tells HttpServer
            // there is no body.
            exchange.sendResponseHeaders(code, path.equals("/files/new.jar") ? announcedJarLength : body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        };
        api.createContext("/", handler);
        api.start();
        if (front != null) {
            front.createContext("/", handler);
            front.start();
        }
        // The property is set before the plug-in loads and put back in finally, so each run points
        // at its own server.
        String before = System.getProperty("hypercode.api.url");
        System.setProperty("hypercode.api.url", front == null ? "http://127.0.0.1:" + api.getAddress().getPort()
                : "https://127.0.0.1:" + front.getAddress().getPort());
        try {
            Server server = new Server(dir.resolve("plugins").toFile());
            JavaPlugin plugin = server.loadPlugin();
            server.disablePlugin(plugin);
        } finally {
            System.setProperty("hypercode.api.url", before);
            api.stop(0);
            if (front != null) front.stop(0);
        }
        return hits;
    }

    @Test
    void downloadsANewerListedVersion() throws Exception {
        Map<String, Integer> hits = runAgainst(NEWER, null);
        // The newest listed version ends up as plugins/update/AltetiaHome-1.0.0.jar with the three
        // bytes, and no .part file is left.
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(dir.resolve("plugins/update/AltetiaHome-1.0.0.jar")));
        assertFalse(new File(dir.toFile(), "plugins/update/AltetiaHome-1.0.0.jar.part").exists());
        // Each path is asked once: /api/plugins/home (404), /api/plugins/altetia-home, the 1.2.0
        // download path, and the jar it redirects to.
        assertEquals(Map.of("/api/plugins/home", 1, "/api/plugins/altetia-home", 1,
                "/api/plugins/altetia-home/download/1.2.0", 1, "/files/new.jar", 1), hits);
    }

    @Test
    void downloadsNothingWhenNoListedVersionIsNewer() throws Exception {
        // Neither 1.0.0 nor v0.9.9 is newer, so no download path is asked and no update folder is
        // made.
        Map<String, Integer> hits = runAgainst("[{\"version\": \"1.0.0\"}, {\"version\": \"v0.9.9\"}]", null);
        assertFalse(dir.resolve("plugins/update").toFile().exists());
        assertEquals(List.of("/api/plugins/altetia-home", "/api/plugins/home"), hits.keySet().stream().sorted().toList());
    }

    @Test
    void keepsNoTruncatedDownload() throws Exception {
        // Ten bytes are announced but three sent, so the read ends short; the jar is asked for
        // once and the update folder stays empty.
        announcedJarLength = 10;
        Map<String, Integer> hits = runAgainst(NEWER, null);
        assertEquals(1, hits.get("/files/new.jar"));
        assertArrayEquals(new String[0], dir.resolve("plugins/update").toFile().list());
    }

    @Test
    void followsNoDownloadRedirectFromHttpsToPlainHttp() throws Exception {
        char[] password = "secret".toCharArray();
        Path keys = dir.resolve("keys.p12");
        new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
                "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-keystore", keys.toString(),
                "-storepass", "secret").inheritIO().start().waitFor();
        KeyStore store = KeyStore.getInstance(keys.toFile(), password);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(store, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX");
        trust.init(store);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
        // The one store serves as key and trust material and becomes the default for
        // HttpsURLConnection, so the client accepts the local certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        HttpsServer front = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        front.setHttpsConfigurator(new HttpsConfigurator(tls));

        Map<String, Integer> hits = runAgainst(NEWER, front);
        // The https download path is asked once, but its redirect to the plain http jar is not
        // followed and nothing is saved.
        assertEquals(1, hits.get("/api/plugins/altetia-home/download/1.2.0"));
        assertFalse(hits.containsKey("/files/new.jar"));
        assertFalse(dir.resolve("plugins/update/AltetiaHome-1.0.0.jar").toFile().exists());
    }

    @Test
    void versionRules() {
        // Parts compare as numbers, so 10 beats 9 and 2.0 beats 1.99.99; a leading v and missing
        // trailing zeros make no difference.
        assertTrue(VersionComparator.isNewer("1.0.10", "1.0.9"));
        assertTrue(VersionComparator.isNewer("2.0", "1.99.99"));
        assertEquals(0, VersionComparator.compare("v1.2.0", "1.2"));
        // A plain version beats the same one with a suffix, and the suffixes here rank beta below
        // rc1 below release.
        assertTrue(VersionComparator.isNewer("1.0.3", "1.0.3-beta"));
        assertTrue(VersionComparator.isNewer("1.0.3-rc1", "1.0.3-beta"));
        assertTrue(VersionComparator.isNewer("1.0.3-release", "1.0.3-rc1"));
        assertFalse(VersionComparator.isNewer("1.0.3", "1.0.3"));
    }
}
