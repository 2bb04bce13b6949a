/*
 * Holds one saved home: owner, slot number, name, the world name with position and facing, and the
 * two settings that can change later, icon and whether coordinates are shown. SQLiteStorage builds
 * it from a table row and writes it back through the getters. Readers turn it into block
 * coordinate text or a Location, and a Location needs the world to be loaded.
 */
package pl.altetia.home.model;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

/**
 * HomeModel - jeden domek gracza (slot 1-7).
 */
public class HomeModel {

    private final UUID ownerUUID;
    private final int slot;
    private final String name;
    /**
     * Only the world's name is kept, not a World, so a home survives its world being unloaded;
     * toLocation looks the world up again on every call.
     */
    private final String worldName;
    private final double x, y, z;
    private final float yaw, pitch;
    /**
     * Icon and showCoords are the only mutable fields; a change stays in this object until it is
     * passed to saveHome again.
     */
    private Material icon;
    private boolean showCoords;

    public HomeModel(UUID ownerUUID, int slot, String name, String worldName,
                     double x, double y, double z, float yaw, float pitch,
                     Material icon, boolean showCoords) {
        this.ownerUUID = ownerUUID;
        this.slot = slot;
        this.name = name;
        this.worldName = worldName;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
        this.icon = icon;
        this.showCoords = showCoords;
    }

    public UUID getOwnerUUID() { return ownerUUID; }
    public int getSlot() { return slot; }
    public String getName() { return name; }
    public String getWorldName() { return worldName; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }
    public Material getIcon() { return icon; }
    public void setIcon(Material icon) { this.icon = icon; }
    public boolean isShowCoords() { return showCoords; }
    public void setShowCoords(boolean showCoords) { this.showCoords = showCoords; }

    /**
     * Koordynaty bloku, np. "12, 64, -3"
     */
    public String getCoordsDisplay() {
        // Each coordinate is floored to the block it lies in, so negatives round down: x 12.7, y
        // 64.0, z -2.3 gives "12, 64, -3", where a plain int cast would give -2 for z.
        return (int) Math.floor(x) + ", " + (int) Math.floor(y) + ", " + (int) Math.floor(z);
    }

    /**
     * Lokalizacja domku lub null, jesli swiat nie jest zaladowany.
     */
    public Location toLocation() {
        World world = Bukkit.getWorld(worldName);
        // Null, not an exception, when the world is not loaded, for example after it was unloaded,
        // so every caller has to check before teleporting.
        if (world == null) return null;
        return new Location(world, x, y, z, yaw, pitch);
    }
}
