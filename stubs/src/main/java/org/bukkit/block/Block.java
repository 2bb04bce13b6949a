package org.bukkit.block;

import java.util.Arrays;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

/** Stand-in for the server API: one block of a world; AIR until set, and unchangeable outside the build height. */
public class Block {
    private final World world;
    private final int x, y, z;
    private Material type = Material.AIR;
    /** The text of a sign standing here. */
    final String[] lines = {"", "", "", ""};

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() { return type; }

    public void setType(Material type, boolean applyPhysics) {
        if (y < world.getMinHeight() || y >= world.getMaxHeight()) return;
        this.type = type;
        Arrays.fill(lines, "");
    }

    public BlockData getBlockData() { return new BlockData(type); }

    public void setBlockData(BlockData data, boolean applyPhysics) { setType(data.getMaterial(), applyPhysics); }

    /** A snapshot of the block: a {@link Sign} for a sign block. */
    public BlockState getState() {
        return type.name().endsWith("_SIGN") ? new Sign(this) : new BlockState(this);
    }

    public Location getLocation() { return new Location(world, x, y, z); }
}
