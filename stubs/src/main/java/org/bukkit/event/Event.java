package org.bukkit.event;

/** Stand-in for the server API: an event; those that are {@link Cancellable} use the flag. */
public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
