package org.bukkit.block.data;

import org.bukkit.Material;

/** Stand-in for the server API: what a block is, enough to put it back exactly. */
public class BlockData {
    private final Material material;

    public BlockData(Material material) { this.material = material; }

    public Material getMaterial() { return material; }
}
