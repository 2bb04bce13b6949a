package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.bukkit.inventory.ItemFlag;

/** Stand-in for the server API: an item's display name, lore and flags. */
public class ItemMeta {
    private String displayName;
    private List<String> lore;
    private final Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);

    public String getDisplayName() { return displayName; }

    public void setDisplayName(String name) { displayName = name; }

    /**
     * Returns the stored list itself; the server's meta hands out a copy.
     */
    public List<String> getLore() { return lore; }

    public void setLore(List<String> lines) { lore = lines == null ? null : new ArrayList<>(lines); }

    public void addItemFlags(ItemFlag... itemFlags) { Collections.addAll(flags, itemFlags); }
}
