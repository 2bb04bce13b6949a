package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** Stand-in for the server API: a click on a raw slot of an open view (top screen first, then the player's inventory). */
public class InventoryClickEvent extends Event implements Cancellable {
    private final InventoryView view;
    private final int rawSlot;
    private final ClickType click;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
        this.view = view;
        this.rawSlot = rawSlot;
        this.click = click;
    }

    public Player getWhoClicked() { return view.getPlayer(); }

    public InventoryView getView() { return view; }

    public int getRawSlot() { return rawSlot; }

    public ClickType getClick() { return click; }

    /** The top screen or the player's inventory, by raw slot; null outside both. */
    public Inventory getClickedInventory() {
        int topSize = view.getTopInventory().getSize();
        if (rawSlot < 0) return null;
        if (rawSlot < topSize) return view.getTopInventory();
        return rawSlot < topSize + view.getBottomInventory().getSize() ? view.getBottomInventory() : null;
    }

    public ItemStack getCurrentItem() {
        Inventory clicked = getClickedInventory();
        if (clicked == null) return null;
        return clicked.getItem(clicked == view.getTopInventory() ? rawSlot : rawSlot - view.getTopInventory().getSize());
    }
}
