package org.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Block;

/** Stand-in for the server API: a world of blocks stored per coordinate, built from y -64 to 319. */
public class World {
    private final String name;
    private final Map<String, Block> blocks = new HashMap<>();

    public World(String name) { this.name = name; }

    public String getName() { return name; }

    public int getMinHeight() { return -64; }

    public int getMaxHeight() { return 320; }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(x + "," + y + "," + z, key -> new Block(this, x, y, z));
    }
}
