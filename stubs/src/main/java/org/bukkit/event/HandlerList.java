package org.bukkit.event;

import org.bukkit.Bukkit;

/** Stand-in for the server API: unregisters a listener, also from inside its own handler. */
public final class HandlerList {
    private HandlerList() {}

    public static void unregisterAll(Listener listener) {
        Bukkit.getServer().getPluginManager().unregister(listener);
    }
}
