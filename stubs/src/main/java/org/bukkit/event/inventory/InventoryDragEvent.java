package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;

/** Stand-in for the server API: items dragged over an open view. */
public class InventoryDragEvent extends Event implements Cancellable {
    private final InventoryView view;

    public InventoryDragEvent(InventoryView view) { this.view = view; }

    public Player getWhoClicked() { return view.getPlayer(); }

    public InventoryView getView() { return view; }
}
