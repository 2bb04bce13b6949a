/*
 * Checks that enabling from plugin.yml registers the home command and creates config.yml and
 * homes.db, and that disabling closes storage, so a later query comes back as
 * IllegalStateException.
 */
package pl.altetia.home;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

class PluginStartTest extends ServerTest {

    @Test
    void enablesFromPluginYmlAndClosesStorageOnDisable() {
        assertNotNull(plugin.getCommand("home"));
        assertTrue(new File(plugin.getDataFolder(), "config.yml").isFile());
        assertTrue(new File(plugin.getDataFolder(), "homes.db").isFile());

        server.disablePlugin(plugin);
        assertThrows(IllegalStateException.class, () -> plugin.getStorage().countHomes(steve.getUniqueId()));
    }
}
