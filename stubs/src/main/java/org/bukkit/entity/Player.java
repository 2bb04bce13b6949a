package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.Sign;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the server API: an online player. What the player gets (chat lines, action-bar
 * text), the open screen and the open sign editor are kept for the host to show.
 */
public class Player implements CommandSender {
    private final UUID uuid;
    private final String name;
    private Location location;
    private final Set<String> permissions = new HashSet<>();
    private final Inventory inventory = new Inventory(36, "Inventory");
    private final Map<String, Map<JavaPlugin, MetadataValue>> metadata = new HashMap<>();
    private InventoryView openView;
    private Sign openSign;
    public final List<String> messages = new ArrayList<>();
    public final List<String> actionBars = new ArrayList<>();
    private final Spigot spigot = new Spigot();

    public Player(UUID uuid, String name, Location location) {
        this.uuid = uuid;
        this.name = name;
        this.location = location.clone();
    }

    public UUID getUniqueId() { return uuid; }

    /** The server grants the player a permission. */
    public void addPermission(String permission) { permissions.add(permission); }

    /**
     * Only permissions added through addPermission count here, unlike the server API, which also
     * grants operators and permission defaults.
     */
    public boolean hasPermission(String permission) { return permissions.contains(permission); }

    @Override
    public void sendMessage(String message) { messages.add(message); }

    public Spigot spigot() { return spigot; }

    public class Spigot {
        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            (type == ChatMessageType.ACTION_BAR ? actionBars : messages).add(BaseComponent.toLegacyText(components));
        }
    }

    /** The player says a message: it is broadcast unless a listener cancels it. */
    public void chat(String message) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(this, message);
        Bukkit.getServer().getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        // A line starting with "/" is broadcast here too, while the server API runs such a line as
        // a command.
        for (Player player : Bukkit.getServer().getOnlinePlayers()) player.sendMessage("<" + name + "> " + message);
    }

    public Location getLocation() { return location.clone(); }

    public boolean teleport(Location destination) {
        // This always succeeds and fires no teleport event, unlike the server API, where a
        // listener can cancel the teleport.
        location = destination.clone();
        return true;
    }

    public boolean isOnline() { return Bukkit.getPlayer(uuid) == this; }

    public Inventory getInventory() { return inventory; }

    public InventoryView openInventory(Inventory top) {
        closeInventory();
        return openView = new InventoryView(this, top);
    }

    public void closeInventory() {
        InventoryView closed = openView;
        openView = null;
        openSign = null;
        if (closed != null) Bukkit.getServer().getPluginManager().callEvent(new InventoryCloseEvent(closed));
    }

    /** The open screen, or null. */
    public InventoryView getOpenInventory() { return openView; }

    /** Opens the sign editor with the sign's lines. */
    public void openSign(Sign sign) {
        closeInventory();
        openSign = sign;
    }

    /** The sign whose editor is open, or null. */
    public Sign getOpenSign() { return openSign; }

    public void setMetadata(String key, MetadataValue value) {
        metadata.computeIfAbsent(key, k -> new LinkedHashMap<>()).put(value.getOwningPlugin(), value);
    }

    public List<MetadataValue> getMetadata(String key) {
        return new ArrayList<>(metadata.getOrDefault(key, Map.of()).values());
    }

    public boolean hasMetadata(String key) { return !getMetadata(key).isEmpty(); }

    public void removeMetadata(String key, JavaPlugin owningPlugin) {
        metadata.getOrDefault(key, new HashMap<>()).remove(owningPlugin);
    }
}
