package org.bukkit.inventory;

/** Stand-in for the server API: what owns an inventory. */
public interface InventoryHolder {
}
