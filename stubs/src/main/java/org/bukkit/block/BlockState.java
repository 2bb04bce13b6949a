package org.bukkit.block;

/** Stand-in for the server API: a snapshot of a block. */
public class BlockState {
    private final Block block;

    BlockState(Block block) { this.block = block; }

    public Block getBlock() { return block; }
}
