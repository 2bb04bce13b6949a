package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.scheduler.BukkitScheduler;

/** Stand-in for the server API: static calls, handed on to the one running {@link Server}. */
public final class Bukkit {
    private static Server server;

    private Bukkit() {}

    static void setServer(Server running) { server = running; }

    public static Server getServer() { return server; }

    public static BukkitScheduler getScheduler() { return server.getScheduler(); }

    public static Player getPlayer(UUID uuid) { return server.getPlayer(uuid); }

    public static World getWorld(String name) { return server.getWorld(name); }

    public static Inventory createInventory(InventoryHolder owner, int size, String title) {
        // The owner argument is ignored here, unlike the server API, whose inventory keeps it as
        // its holder.
        return new Inventory(size, title);
    }
}
