package org.bukkit.metadata;

import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for the server API: a value a plug-in attaches to a player under a key. */
public interface MetadataValue {
    int asInt();

    String asString();

    JavaPlugin getOwningPlugin();
}
