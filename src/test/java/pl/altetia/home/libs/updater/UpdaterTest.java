package pl.altetia.home.libs.updater;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpServer;
import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdaterTest {

    @TempDir
    Path dir;

    /** Enables and disables the plug-in against a local API listing the versions; returns the hits per path. */
    private Map<String, Integer> runAgainst(String versions) throws Exception {
        Map<String, Integer> hits = new ConcurrentHashMap<>();
        HttpServer api = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        api.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            hits.merge(path, 1, Integer::sum);
            byte[] body = switch (path) {
                case "/api/plugins/altetia-home" -> ("{\"versions\": " + versions + "}").getBytes();
                case "/files/new.jar" -> new byte[] {1, 2, 3};
                default -> new byte[0];
            };
            int code = body.length > 0 ? 200 : path.startsWith("/api/plugins/altetia-home/download/") ? 302 : 404;
            exchange.getResponseHeaders().add("Location", "/files/new.jar");
            exchange.sendResponseHeaders(code, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        api.start();
        String before = System.getProperty("hypercode.api.url");
        System.setProperty("hypercode.api.url", "http://127.0.0.1:" + api.getAddress().getPort());
        try {
            Server server = new Server(dir.resolve("plugins").toFile());
            JavaPlugin plugin = server.loadPlugin();
            server.disablePlugin(plugin);
        } finally {
            System.setProperty("hypercode.api.url", before);
            api.stop(0);
        }
        return hits;
    }

    @Test
    void downloadsANewerListedVersion() throws Exception {
        Map<String, Integer> hits = runAgainst("[{\"version\": \"1.0.1\"}, {\"version\": \"1.2.0\"}, {\"version\": \"1.1.9\"}]");
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(dir.resolve("plugins/update/AltetiaHome-1.0.0.jar")));
        assertFalse(new File(dir.toFile(), "plugins/update/AltetiaHome-1.0.0.jar.part").exists());
        assertEquals(Map.of("/api/plugins/home", 1, "/api/plugins/altetia-home", 1,
                "/api/plugins/altetia-home/download/1.2.0", 1, "/files/new.jar", 1), hits);
    }

    @Test
    void downloadsNothingWhenNoListedVersionIsNewer() throws Exception {
        Map<String, Integer> hits = runAgainst("[{\"version\": \"1.0.0\"}, {\"version\": \"v0.9.9\"}]");
        assertFalse(dir.resolve("plugins/update").toFile().exists());
        assertEquals(List.of("/api/plugins/altetia-home", "/api/plugins/home"), hits.keySet().stream().sorted().toList());
    }

    @Test
    void versionRules() {
        assertTrue(VersionComparator.isNewer("1.0.10", "1.0.9"));
        assertTrue(VersionComparator.isNewer("2.0", "1.99.99"));
        assertEquals(0, VersionComparator.compare("v1.2.0", "1.2"));
        assertTrue(VersionComparator.isNewer("1.0.3", "1.0.3-beta"));
        assertTrue(VersionComparator.isNewer("1.0.3-rc1", "1.0.3-beta"));
        assertTrue(VersionComparator.isNewer("1.0.3-release", "1.0.3-rc1"));
        assertFalse(VersionComparator.isNewer("1.0.3", "1.0.3"));
    }
}
