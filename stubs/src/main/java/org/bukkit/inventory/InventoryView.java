package org.bukkit.inventory;

import org.bukkit.entity.Player;

/** Stand-in for the server API: an open screen above the player's own inventory, titled by the screen. */
public class InventoryView {
    private final Player player;
    private final Inventory top;

    public InventoryView(Player player, Inventory top) {
        this.player = player;
        this.top = top;
    }

    public Player getPlayer() { return player; }

    public Inventory getTopInventory() { return top; }

    public Inventory getBottomInventory() { return player.getInventory(); }

    public String getTitle() { return top.getTitle(); }
}
