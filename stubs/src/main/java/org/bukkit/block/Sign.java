package org.bukkit.block;

/** Stand-in for the server API: a sign's state; its lines reach the block on {@link #update}. */
public class Sign extends BlockState {
    private final String[] lines;

    Sign(Block block) {
        super(block);
        lines = block.lines.clone();
    }

    public String getLine(int index) { return lines[index]; }

    public String[] getLines() { return lines.clone(); }

    public void setLine(int index, String line) { lines[index] = line; }

    public boolean update(boolean force, boolean applyPhysics) {
        if (!force && !(getBlock().getState() instanceof Sign)) return false;
        System.arraycopy(lines, 0, getBlock().lines, 0, lines.length);
        return true;
    }
}
