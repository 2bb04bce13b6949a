package org.bukkit.metadata;

import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for the server API: a metadata value that never changes. */
public class FixedMetadataValue implements MetadataValue {
    private final JavaPlugin owningPlugin;
    private final Object value;

    public FixedMetadataValue(JavaPlugin owningPlugin, Object value) {
        this.owningPlugin = owningPlugin;
        this.value = value;
    }

    /**
     * A non-numeric value throws here; Bukkit's asInt returns 0 instead.
     */
    @Override
    public int asInt() { return value instanceof Number number ? number.intValue() : Integer.parseInt(asString()); }

    @Override
    public String asString() { return String.valueOf(value); }

    @Override
    public JavaPlugin getOwningPlugin() { return owningPlugin; }
}
