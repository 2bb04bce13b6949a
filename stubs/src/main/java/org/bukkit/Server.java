package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.block.Sign;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the server API: one server holding worlds by name, online players, the plugin
 * manager and the scheduler. It is not a game server. It also does the host's part, used by the
 * example server and the tests: loading a plug-in from the plugin.yml on the class path, disabling
 * it, dispatching command lines, firing the player's clicks and sign edits, and letting ticks pass.
 */
public class Server {
    private final File pluginsFolder;
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    /** What the console was sent, kept for the host to show. */
    public final List<String> consoleMessages = new ArrayList<>();
    private final CommandSender console = consoleMessages::add;

    public Server(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        Bukkit.setServer(this);
    }

    public PluginManager getPluginManager() { return pluginManager; }

    public BukkitScheduler getScheduler() { return scheduler; }

    public CommandSender getConsoleSender() { return console; }

    public World getWorld(String name) { return worlds.get(name); }

    public World createWorld(String name) {
        return worlds.computeIfAbsent(name, World::new);
    }

    public boolean unloadWorld(String name, boolean save) { return worlds.remove(name) != null; }

    public Player getPlayer(UUID uuid) { return players.get(uuid); }

    public Collection<Player> getOnlinePlayers() { return players.values(); }

    public PluginCommand getPluginCommand(String name) { return commands.get(name); }

    /** A player joins; the same name always has the same UUID. */
    public Player join(String name, Location location) {
        Player player = new Player(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), name, location);
        players.put(player.getUniqueId(), player);
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player.getUniqueId());
    }

    /** Loads the plug-in named by plugin.yml on the class path, with plugins/NAME as data folder, and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin() throws Exception {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Map<String, Object> yml;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            yml = new Yaml().load(in);
        }
        PluginDescriptionFile description = new PluginDescriptionFile(yml);
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader)
                .getDeclaredConstructor().newInstance();
        String name = description.getName();
        plugin.init(this, description, new File(pluginsFolder, name),
                new File(pluginsFolder, name + "-" + description.getVersion() + ".jar"));
        Map<String, Object> declared = (Map<String, Object>) yml.getOrDefault("commands", Map.of());
        for (String command : declared.keySet()) {
            commands.put(command, new PluginCommand(plugin));
        }
        plugin.onEnable();
        return plugin;
    }

    /** Disables the plug-in: its listeners, tasks and commands go; its asynchronous tasks are waited for. */
    public void disablePlugin(JavaPlugin plugin) {
        plugin.onDisable();
        pluginManager.unregister(plugin);
        scheduler.cancelTasks(plugin);
        commands.values().removeIf(command -> command.getPlugin() == plugin);
    }

    /** Runs a command line such as "/home" for the sender. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = commands.get(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = commands.get(words[0]);
        return command == null ? List.of()
                : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The player clicks a raw slot of the open screen; null when no screen is open. */
    public InventoryClickEvent click(Player player, int rawSlot, ClickType click) {
        if (player.getOpenInventory() == null) return null;
        InventoryClickEvent event = new InventoryClickEvent(player.getOpenInventory(), rawSlot, click);
        pluginManager.callEvent(event);
        return event;
    }

    /** The player drags an item over the open screen; null when no screen is open. */
    public InventoryDragEvent drag(Player player) {
        if (player.getOpenInventory() == null) return null;
        InventoryDragEvent event = new InventoryDragEvent(player.getOpenInventory());
        pluginManager.callEvent(event);
        return event;
    }

    /** The player writes text on line 0-3 of the open sign editor and confirms it. */
    public SignChangeEvent editSign(Player player, int line, String text) {
        Sign sign = player.getOpenSign();
        if (sign == null) return null;
        player.closeInventory();
        String[] lines = sign.getLines();
        lines[line] = text;
        SignChangeEvent event = new SignChangeEvent(sign.getBlock(), player, lines);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            for (int i = 0; i < lines.length; i++) sign.setLine(i, event.getLine(i));
            sign.update(false, false);
        }
        return event;
    }

    /** Lets ticks pass, 20 a second. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) scheduler.tick();
    }
}
