/*
 * Manages each player's homes on top of SQLiteStorage: permission-based limits, creating,
 * overwriting and deleting homes, and delayed teleports. Counts and lookups go to storage on every
 * call instead of being cached in this class. A delayed teleport keeps two per-player maps, the
 * scheduler task id and the start location. cancelPendingTeleport and cleanup always clear both
 * maps together, and the countdown task reads the start location each second to detect movement.
 * The static slot table converts between home numbers 1 to 7 and positions in the home menu
 * inventory.
 */
package pl.altetia.home.manager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

import pl.altetia.home.HomePlugin;
import pl.altetia.home.model.HomeModel;
import pl.altetia.home.storage.SQLiteStorage;

/**
 * Zarzadza domkami - zakladanie, teleportacja, pobieranie danych.
 */
public class HomeManager {

    private final HomePlugin plugin;
    private final SQLiteStorage storage;

    // Aktywne oczekiwania na teleportacje: UUID gracza -> taskId
    private final Map<UUID, Integer> pendingTeleports = new HashMap<>();
    // Lokalizacja startowa podczas teleportacji (do wykrywania ruchu)
    private final Map<UUID, Location> teleportStartLocations = new HashMap<>();

    public HomeManager(HomePlugin plugin, SQLiteStorage storage) {
        this.plugin = plugin;
        this.storage = storage;
    }

    // ========================================
    // LIMITY
    // ========================================

    /**
     * Zwraca maksymalna liczbe domkow dla gracza na podstawie permisji.
     * Sprawdza permisje homes.max.1 do homes.max.7 i zwraca najwyzsza aktywna.
     */
    public int getMaxHomes(Player player) {
        // The loop counts down from 7, so the highest granted level wins: a player with
        // homes.max.3 and homes.max.5 gets 5. Levels above 7 are not checked.
        for (int i = 7; i >= 1; i--) {
            if (player.hasPermission("homes.max." + i)) {
                return i;
            }
        }
        // Domyslna wartosc z configu (jesli brak permisji)
        return plugin.getConfig().getInt("default-max-homes", 2);
    }

    /**
     * Zwraca liczbe domkow gracza.
     */
    public int getHomeCount(Player player) {
        // Home counts come from storage, so a save or delete made elsewhere is reflected on the
        // next call.
        return storage.countHomes(player.getUniqueId());
    }

    /**
     * Sprawdza czy gracz moze zalozyc kolejny domek.
     */
    public boolean canSetHome(Player player) {
        // Strictly less than: a player at max 2 who already owns two homes cannot add a third.
        return getHomeCount(player) < getMaxHomes(player);
    }

    // ========================================
    // POBIERANIE
    // ========================================

    public List<HomeModel> getHomes(Player player) {
        return storage.getHomes(player.getUniqueId());
    }

    public HomeModel getHome(Player player, int slot) {
        return storage.getHome(player.getUniqueId(), slot);
    }

    // ========================================
    // ZAKLADANIE
    // ========================================

    /**
     * Zaklada domek w aktualnej lokalizacji gracza.
     *
     * @return true jesli sukces, false jesli limit osiagniety
     */
    public boolean setHome(Player player, int slot) {
        // The existing-home lookup decides whether the limit applies. With max 2 and homes in
        // slots 1 and 2, setting slot 2 again overwrites it, while slot 3 is refused.
        UUID uuid = player.getUniqueId();

        // Sprawdz czy domek juz istnieje (nadpisanie nie wlicza sie do limitu)
        HomeModel existing = storage.getHome(uuid, slot);

        // Sprawdz limit tylko dla nowych domkow
        if (existing == null && !canSetHome(player)) {
            // The %max% placeholder is filled with the limit recomputed from current permissions.
            String msg = plugin.getMessage("home-limit-reached")
                    .replace("%max%", String.valueOf(getMaxHomes(player)));
            player.sendMessage(msg);
            return false;
        }

        Location loc = player.getLocation();
        String name = "Domek #" + slot;
        // Every new or overwritten home gets the default "Domek #slot" name and a LIME_BED icon,
        // so an earlier custom name or icon in that slot is replaced.
        HomeModel home = new HomeModel(uuid, slot, name,
                loc.getWorld().getName(),
                loc.getX(), loc.getY(), loc.getZ(),
                loc.getYaw(), loc.getPitch(),
                Material.LIME_BED, false);

        // The same call serves both a first save and an overwrite of the slot.
        storage.saveHome(home);

        String msg = plugin.getMessage("home-set")
                .replace("%name%", name);
        player.sendMessage(msg);
        return true;
    }

    /**
     * Zapisuje domek.
     */
    public void saveHome(HomeModel home) {
        storage.saveHome(home);
    }

    // ========================================
    // USUWANIE
    // ========================================

    public void deleteHome(Player player, int slot) {
        HomeModel home = storage.getHome(player.getUniqueId(), slot);
        // A missing home returns without a message, so deleting an empty slot is a silent no-op.
        if (home == null) return;

        // The home is read before deletion so its name is still available for the confirmation
        // message.
        storage.deleteHome(player.getUniqueId(), slot);

        String msg = plugin.getMessage("home-deleted")
                .replace("%name%", home.getName());
        player.sendMessage(msg);
    }

    /**
     * This variant deletes by owner and slot without messaging anyone, for callers that handle
     * feedback themselves.
     */
    public void deleteHome(HomeModel home) {
        storage.deleteHome(home.getOwnerUUID(), home.getSlot());
    }

    // ========================================
    // TELEPORTACJA
    // ========================================

    /**
     * Teleportuje gracza do domku z opcjonalnym oczekiwaniem.
     */
    public void teleportTo(Player player, HomeModel home) {
        // A null location means the home cannot be placed now, which ends the attempt with a
        // not-found message.
        Location dest = home.toLocation();
        if (dest == null) {
            player.sendMessage(plugin.getMessage("home-not-found"));
            return;
        }

        // The delay is in seconds; zero or a negative value teleports at once without starting a
        // countdown.
        int delay = plugin.getConfig().getInt("teleport-delay", 5);

        if (delay <= 0) {
            performTeleport(player, home, dest);
            return;
        }

        // Anuluj poprzednie oczekiwanie
        cancelPendingTeleport(player);

        // Cancelling any previous countdown first means a player never has two countdown tasks
        // running and the start location stored next belongs to this request.
        boolean cancelOnMove = plugin.getConfig().getBoolean("teleport-cancel-on-move", true);
        // The location is cloned so the stored start stays fixed while the player's live location
        // changes.
        teleportStartLocations.put(player.getUniqueId(), player.getLocation().clone());

        // Pierwszy komunikat
        sendCountdown(player, delay);

        // With a delay of 5, "5s" is shown at once, then the task runs every 20 ticks (about one
        // second), showing 4, 3, 2 and 1, and teleports on its fifth run.
        BukkitRunnable task = new BukkitRunnable() {
            int remaining = delay - 1;

            @Override
            public void run() {
                // A player who logs out mid-countdown is dropped from both maps and the task
                // stops.
                if (!player.isOnline()) {
                    cleanup(player);
                    cancel();
                    return;
                }

                // Sprawdz ruch
                if (cancelOnMove) {
                    Location startLoc = teleportStartLocations.get(player.getUniqueId());
                    // Movement is judged by block coordinates, so turning the head or shifting
                    // within one block does not cancel the teleport.
                    if (startLoc != null && !isSameBlock(startLoc, player.getLocation())) {
                        sendCancelMessage(player);
                        cleanup(player);
                        cancel();
                        return;
                    }
                }

                if (remaining > 0) {
                    sendCountdown(player, remaining);
                    remaining--;
                } else {
                    // Teleport!
                    Location freshDest = home.toLocation();
                    // The destination is resolved again at the end, so a home that can no longer
                    // be placed after the countdown is reported instead of used.
                    if (freshDest == null) {
                        player.sendMessage(plugin.getMessage("home-not-found"));
                        cleanup(player);
                        cancel();
                        return;
                    }
                    performTeleport(player, home, freshDest);
                    cleanup(player);
                    cancel();
                }
            }
        };

        // The scheduler task id is stored so cancelPendingTeleport can stop this countdown from
        // outside the task.
        int taskId = task.runTaskTimer(plugin, 20L, 20L).getTaskId();
        pendingTeleports.put(player.getUniqueId(), taskId);
    }

    /**
     * Wysyla odliczanie jako ActionBar (nie zasmieca czatu).
     */
    private void sendCountdown(Player player, int seconds) {
        // Legacy § colour codes are converted to components and shown on the action bar, so the
        // countdown replaces itself each second instead of filling chat.
        player.spigot().sendMessage(
                ChatMessageType.ACTION_BAR,
                TextComponent.fromLegacyText("§fZostaniesz przeteleportowany za §a" + seconds + "s§f!")
        );
    }

    /**
     * Wysyla anulowanie jako ActionBar.
     */
    private void sendCancelMessage(Player player) {
        player.spigot().sendMessage(
                ChatMessageType.ACTION_BAR,
                TextComponent.fromLegacyText("§fTeleportacja §azostala§f anulowana!")
        );
    }

    /**
     * Anuluje ewentualne oczekiwanie na teleportację
     */
    public void cancelPendingTeleport(Player player) {
        UUID uuid = player.getUniqueId();
        // The map entry is removed as well as the task cancelled, so a later cancel for the same
        // player finds nothing and does nothing.
        Integer taskId = pendingTeleports.remove(uuid);
        if (taskId != null) {
            plugin.getServer().getScheduler().cancelTask(taskId);
        }
        teleportStartLocations.remove(uuid);
    }

    /**
     * Wykonuje faktyczny teleport
     */
    private void performTeleport(Player player, HomeModel home, Location dest) {
        // The teleport runs on the thread that calls this method, which is the scheduler's main
        // thread when called from the countdown task.
        player.teleport(dest);
        String msg = plugin.getMessage("home-teleported")
                .replace("%name%", home.getName());
        player.sendMessage(msg);
    }

    /**
     * Czysci dane oczekiwania na teleportację.
     */
    private void cleanup(Player player) {
        // This method only clears the maps; callers inside the task also call cancel() to stop the
        // repeating run.
        pendingTeleports.remove(player.getUniqueId());
        teleportStartLocations.remove(player.getUniqueId());
    }

    /**
     * Sprawdza czy dwie lokalizacje sa w tym samym bloku.
     */
    private boolean isSameBlock(Location a, Location b) {
        // Locations in different worlds never count as the same block, so a change of world
        // cancels a pending teleport.
        if (!a.getWorld().equals(b.getWorld())) return false;
        return a.getBlockX() == b.getBlockX()
                && a.getBlockY() == b.getBlockY()
                && a.getBlockZ() == b.getBlockZ();
    }

    // ========================================
    // MAPOWANIE SLOTOW GUI
    // ========================================

    public static final int[] HOME_GUI_SLOTS = {19, 20, 21, 22, 23, 24, 25};
    /**
     * Slot 40 is the centre of the fifth row in a 9-wide inventory, below home slots 19 to 25,
     * which are the middle seven cells of the third row.
     */
    public static final int CLOSE_SLOT = 40;

    /**
     * Zwraca numer domku (1-7) na podstawie slotu GUI.
     * Zwraca -1 jesli slot nie jest slotem domku.
     */
    public static int getHomeNumberFromGUISlot(int guiSlot) {
        // The position in the array is the home number: slot 19 gives 1 and slot 21 gives 3, and
        // any other slot gives -1.
        for (int i = 0; i < HOME_GUI_SLOTS.length; i++) {
            if (HOME_GUI_SLOTS[i] == guiSlot) {
                return i + 1; // 1-based
            }
        }
        return -1;
    }

    /**
     * Zwraca slot GUI na podstawie numeru domku (1-7).
     */
    public static int getGUISlotForHomeNumber(int homeNumber) {
        // Numbers outside 1 to 7 return -1 rather than indexing past the array.
        if (homeNumber < 1 || homeNumber > 7) return -1;
        return HOME_GUI_SLOTS[homeNumber - 1];
    }
}
