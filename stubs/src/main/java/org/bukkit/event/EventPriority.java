package org.bukkit.event;

/** Stand-in for the server API: handlers are called in this order. */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
