/*
 * Checks a remote plugin catalogue for a newer release of the running plugin and, if one is found,
 * downloads its jar into the server's update folder, all on an asynchronous scheduler thread. The
 * public overloads check their arguments and schedule performSilentUpdate. That method reads the
 * catalogue JSON, picks the highest listed version with VersionComparator and compares it with the
 * plugin's declared version. It then streams the jar to a .part file and renames it only when the
 * file is complete. openConnection gives every request the same timeouts and User-Agent, and any
 * failure ends the update quietly.
 */
package pl.altetia.home.libs.updater;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Altetia Updater.
 * Asynchronicznie sprawdza w API najnowsza wersje pluginu i, jesli jest nowsza,
 * pobiera plik JAR do katalogu "update".
 */
public final class AltetiaUpdater {
    /**
     * Used when the system property read by the two-argument overload is not set.
     */
    public static final String DEFAULT_API_URL = "https://updates.example";

    /**
     * Applied to both connect and read, so a stalled server costs at most about ten seconds for
     * each of those phases of a request.
     */
    private static final int TIMEOUT_MS = 10000;
    private static final String USER_AGENT = "AltetiaUpdater/1.0 (+https://updates.example)";

    private AltetiaUpdater() {
    }

    public static void checkAndDownload(JavaPlugin plugin, String slug) {
        // A JVM system property can point the check at another catalogue without changing plugin
        // code.
        String apiUrl = System.getProperty("hypercode.api.url", DEFAULT_API_URL);
        checkAndDownload(plugin, slug, apiUrl);
    }

    public static void checkAndDownload(JavaPlugin plugin, String slug, String baseUrl) {
        // A missing plugin or a blank slug means no task is scheduled at all.
        if (plugin == null || slug == null || slug.trim().isEmpty()) {
            return;
        }
        // Network and file work runs off the main server thread, so a slow catalogue cannot hold
        // up ticks; any Throwable is swallowed here as a last guard.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                // Trailing slashes are stripped so that "host/" and "host" both give
                // "host/api/plugins/slug" without a double slash.
                performSilentUpdate(plugin, slug.trim(), baseUrl.replaceAll("/+$", ""));
            } catch (Throwable ignored) {
                // Silent - updater nigdy nie crashuje pluginu glownego
            }
        });
    }

    private static void performSilentUpdate(JavaPlugin plugin, String slug, String baseUrl) {
        try {
            String currentVersion = plugin.getDescription().getVersion();
            // Without a declared version there is nothing to compare against, so no request is
            // made.
            if (currentVersion == null || currentVersion.isEmpty()) return;

            // KROK 1: Sprawdz wersje w API z ponowna proba dla prefiksu "altetia-"
            String activeSlug = slug;
            URL checkUrl = new URL(baseUrl + "/api/plugins/" + activeSlug);
            HttpURLConnection conn = openConnection(checkUrl);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept", "application/json");
            int responseCode = conn.getResponseCode();

            // Graceful fallback: jesli 404, sprobuj odwrocony prefiks (z lub bez 'altetia-')
            if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                conn.disconnect();
                // The prefix is added if absent or stripped if present, so exactly one alternate
                // slug is tried.
                String fallbackSlug = activeSlug.startsWith("altetia-")
                        ? activeSlug.substring("altetia-".length())
                        : "altetia-" + activeSlug;
                checkUrl = new URL(baseUrl + "/api/plugins/" + fallbackSlug);
                conn = openConnection(checkUrl);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Accept", "application/json");
                responseCode = conn.getResponseCode();
                // activeSlug switches only when the alternate answers 200, so the download URL
                // later uses whichever slug the catalogue recognised.
                if (responseCode == HttpURLConnection.HTTP_OK) activeSlug = fallbackSlug;
            }

            // Any other status, including a 404 on both slugs, ends the check.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                return;
            }

            JsonObject pluginData;
            // The connection is released in finally even when parsing throws or the root is not an
            // object.
            try (InputStream in = conn.getInputStream();
                 InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonElement root = new JsonParser().parse(reader);
                if (!root.isJsonObject()) return;
                pluginData = root.getAsJsonObject();
            } finally {
                conn.disconnect();
            }

            // The response must hold a "versions" array; entries that are not objects or lack a
            // "version" key are skipped below.
            if (!pluginData.has("versions") || !pluginData.get("versions").isJsonArray()) return;
            JsonArray versions = pluginData.getAsJsonArray("versions");

            // Znajdz najnowsza wersje z katalogu (nie tylko [0]).
            // Bierzemy po prostu max z VersionComparator.
            String newestVersion = null;
            // Every entry is scanned instead of relying on list order: for "1.0.3", "1.0.10",
            // "1.0.9" the result is 1.0.10, because components compare as numbers.
            for (JsonElement elem : versions) {
                if (!elem.isJsonObject()) continue;
                JsonObject vObj = elem.getAsJsonObject();
                if (!vObj.has("version")) continue;
                String ver = vObj.get("version").getAsString();
                if (newestVersion == null || VersionComparator.isNewer(ver, newestVersion)) {
                    newestVersion = ver;
                }
            }
            // With no usable entry there is nothing to fetch; after this, only a version strictly
            // newer than the installed one goes on, so equal or older releases are never
            // downloaded.
            if (newestVersion == null) return;

            // Tylko jesli nowsza; brak downgrade'u
            if (!VersionComparator.isNewer(newestVersion, currentVersion)) return;

            // KROK 2: Pobierz plik wersji (z obsluga przekierowan)
            File pluginsDir = plugin.getDataFolder().getParentFile();
            // The plugins directory is taken as the parent of this plugin's data folder.
            if (pluginsDir == null || !pluginsDir.exists()) return;

            File updateDir = new File(pluginsDir, "update");
            // If the folder cannot be created, for example on a read-only disk, the update is
            // abandoned.
            if (!updateDir.exists() && !updateDir.mkdirs()) return;

            // Bukkit applies jars from the update folder by matching file names at the next start,
            // so the target must share the installed jar's name.
            String jarName = resolveJarName(plugin);
            File targetJar = new File(updateDir, jarName);
            // Writing to a .part file first keeps an interrupted download from being taken for a
            // complete jar.
            File tempJar = new File(updateDir, jarName + ".part");

            // Download URL z activeSlug (ktory dziala po fallbackzie wyzej)
            URL downloadUrl = new URL(baseUrl + "/api/plugins/" + activeSlug + "/download/" + newestVersion);
            HttpURLConnection dlConn = openConnection(downloadUrl);
            dlConn.setRequestMethod("GET");
            int dlCode = dlConn.getResponseCode();

            // Przekierowanie - sledzimy naglowek Location
            if (dlCode == HttpURLConnection.HTTP_MOVED_TEMP
                    || dlCode == HttpURLConnection.HTTP_MOVED_PERM
                    || dlCode == 307 || dlCode == 308) {
                // openConnection turns on automatic redirects, which HttpURLConnection follows
                // only within one protocol; a 3xx still seen here is followed by hand, once.
                String redirectUrl = dlConn.getHeaderField("Location");
                dlConn.disconnect();
                URL redirect = redirectUrl != null ? new URL(redirectUrl) : null;
                // Tylko na https: przejscie na czysty http pozwoliloby podmienic plik po drodze
                if (redirect != null && redirect.getProtocol().equals("https")) {
                    // A missing or non-https Location leaves dlCode at its 3xx value, so the
                    // status check below aborts.
                    dlConn = openConnection(redirect);
                    dlConn.setRequestMethod("GET");
                    dlCode = dlConn.getResponseCode();
                }
            }

            if (dlCode != HttpURLConnection.HTTP_OK) {
                dlConn.disconnect();
                return;
            }

            // The value is -1 when the server sends no length; it is used below to reject
            // truncated downloads.
            long expectedLength = dlConn.getContentLengthLong();
            try (InputStream in = dlConn.getInputStream();
                 OutputStream out = new FileOutputStream(tempJar)) {
                byte[] buffer = new byte[8192];
                int bytesRead;
                while ((bytesRead = in.read(buffer)) != -1) {
                    out.write(buffer, 0, bytesRead);
                }
                out.flush();
            } finally {
                dlConn.disconnect();
            }

            // Podmiana: rename .part -> .jar, gdy plik jest pelny (tyle bajtow, ile podal serwer)
            if (tempJar.exists() && tempJar.length() > 0
                    && (expectedLength < 0 || tempJar.length() == expectedLength)) {
                // A file counts as complete when it is non-empty and, if a length was announced,
                // equal to it: 52000 announced and 52000 written passes, 51000 fails. A jar
                // already waiting under the same name is replaced.
                if (targetJar.exists()) targetJar.delete();
                tempJar.renameTo(targetJar);
            } else if (tempJar.exists()) {
                // A short, empty or mismatched file is removed so the next check starts from
                // nothing.
                tempJar.delete();
            }
        } catch (Throwable ignored) {
            // Silent - jeśli cokolwiek się nie uda (network, parsing, IO),
            // update nie powinien blokować / crashować serwera
        }
    }

    private static String resolveJarName(JavaPlugin plugin) {
        try {
            // getFile() nie jest publiczne - wywołujemy przez reflection
            Method getFileMethod = JavaPlugin.class.getDeclaredMethod("getFile");
            getFileMethod.setAccessible(true);
            File jarFile = (File) getFileMethod.invoke(plugin);
            if (jarFile != null && jarFile.getName() != null && !jarFile.getName().isEmpty()) {
                return jarFile.getName();
            }
        } catch (Throwable ignored) {
            // Fallback: nazwa pluginu + ".jar"
        }
        // Used when reflection fails or yields no name: a plugin named Homes gets Homes.jar.
        return plugin.getName() + ".jar";
    }

    /**
     * All requests go through here; each caller still sets its own method and headers.
     */
    private static HttpURLConnection openConnection(URL url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        conn.setInstanceFollowRedirects(true);
        conn.setRequestProperty("User-Agent", USER_AGENT);
        return conn;
    }
}
