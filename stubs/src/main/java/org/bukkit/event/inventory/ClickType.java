package org.bukkit.event.inventory;

/** Stand-in for the server API: how a slot was clicked. */
public enum ClickType {
    LEFT, SHIFT_LEFT, RIGHT, SHIFT_RIGHT
}
