package org.bukkit.event;

/** Stand-in for the server API: a class whose {@link EventHandler} methods receive events. */
public interface Listener {
}
