package pl.altetia.home;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** The plug-in as the stand-in server loads it from plugin.yml, with Steve in world "world" at 0.5 64 0.5. */
abstract class ServerTest {
    @TempDir
    Path dir;
    Server server;
    World world;
    Player steve;
    HomePlugin plugin;

    @BeforeEach
    void start() throws Exception {
        server = new Server(dir.resolve("plugins").toFile());
        world = server.createWorld("world");
        steve = server.join("Steve", new Location(world, 0.5, 64, 0.5));
        plugin = (HomePlugin) server.loadPlugin();
    }

    @AfterEach
    void stop() {
        server.disablePlugin(plugin);
    }

    /** A command line, then a tick, as the example server takes it. */
    void run(String line) {
        server.dispatchCommand(steve, line);
        server.tick(1);
    }

    InventoryClickEvent click(int slot, ClickType type) {
        InventoryClickEvent event = server.click(steve, slot, type);
        server.tick(1);
        return event;
    }

    InventoryClickEvent click(int slot) {
        return click(slot, ClickType.LEFT);
    }

    String title() {
        return steve.getOpenInventory() == null ? null : steve.getOpenInventory().getTitle();
    }

    ItemStack item(int slot) {
        return steve.getOpenInventory().getTopInventory().getItem(slot);
    }

    String name(int slot) {
        return item(slot).getItemMeta().getDisplayName();
    }

    String lastMessage() {
        return steve.messages.isEmpty() ? null : steve.messages.get(steve.messages.size() - 1);
    }

    /** Disables the plug-in and loads it again. */
    void reload() throws Exception {
        server.disablePlugin(plugin);
        plugin = (HomePlugin) server.loadPlugin();
    }

    /** Changes config.yml in the data folder, then reloads. */
    void reload(String from, String to) throws Exception {
        Path config = plugin.getDataFolder().toPath().resolve("config.yml");
        Files.writeString(config, Files.readString(config).replace(from, to));
        reload();
    }

    /** Saves home N where Steve stands, from "Twoje domki". */
    void setHome(int number) {
        run("/home");
        click(18 + number);
    }
}
