package org.bukkit.event.inventory;

import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;

/** Stand-in for the server API: items dragged over raw slots of an open view. */
public class InventoryDragEvent extends Event implements Cancellable {
    private final InventoryView view;
    private final Set<Integer> rawSlots;

    public InventoryDragEvent(InventoryView view, Integer... rawSlots) {
        this.view = view;
        this.rawSlots = Set.of(rawSlots);
    }

    public Player getWhoClicked() { return view.getPlayer(); }

    public InventoryView getView() { return view; }

    public Set<Integer> getRawSlots() { return rawSlots; }
}
