/*
 * Lets a player type a block search for the icon picker by briefly placing an oak sign on a nearby
 * air block, opening its editor and reading the submitted lines from SignChangeEvent. openSearch
 * stores a per-player SearchSession holding the replaced block, then tries a public openSign(Sign)
 * method on the player, then a reflective server-internals route, and otherwise restores the block
 * and asks in chat. On submission the session is removed, the block is put back and the icon
 * picker reopens on page 0 with the query as its filter. Quitting or cancelSession also removes
 * the session and restores the block.
 */
package pl.altetia.home.gui;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.metadata.FixedMetadataValue;

import pl.altetia.home.HomePlugin;
import pl.altetia.home.model.HomeModel;

public class SignSearchHandler implements Listener {

    private final HomePlugin plugin;
    /**
     * Keyed by player UUID, so each player holds at most one session; an entry lives from sign
     * placement until submission, the chat fallback, cancelSession or quit.
     */
    private final Map<UUID, SearchSession> sessions = new HashMap<>();

    public SignSearchHandler(HomePlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Carries what is needed both to undo the temporary sign (its location and the material and
     * data it replaced) and to return to the picker (the edited home and page).
     */
    public static class SearchSession {
        public final HomeModel home;
        public final int page;
        public final Location signLocation;
        public final Material oldMaterial;
        public final BlockData oldData;

        public SearchSession(HomeModel home, int page, Location signLocation,
                             Material oldMaterial, BlockData oldData) {
            this.home = home;
            this.page = page;
            this.signLocation = signLocation;
            this.oldMaterial = oldMaterial;
            this.oldData = oldData;
        }
    }

    // ------------------------------------------------------------------
    // Otwieranie
    // ------------------------------------------------------------------

    public void openSearch(Player player, HomeModel home, int currentPage) {
        // 1. Znajdz wolna lokalizacje na znak
        Location signLoc = findSignLocation(player);
        // Null means none of the eight candidate spots was air, so no block is touched and the
        // search goes straight to chat.
        if (signLoc == null) {
            openChatFallback(player, home, currentPage);
            return;
        }
        // Type and data are read before setType so that restoreBlock can write back exactly what
        // stood there.
        Block block = signLoc.getBlock();
        Material oldMaterial = block.getType();
        BlockData oldData = block.getBlockData();

        // 2. Postaw oak_sign fizycznie (wymagane przez openSign)
        block.setType(Material.OAK_SIGN, false);
        // getState returns a snapshot, so the line edits below only reach the world through
        // update(true, false), which forces the write and skips physics.
        if (block.getState() instanceof Sign) {
            Sign sign = (Sign) block.getState();
            // Ustaw gracza jako edytora (opcjonalnie, jesli API to wspiera)
            try {
                // Looked up by reflection; when the running API lacks setAllowedEditor the
                // exception is swallowed and the sign stays as placed.
                Method setAllowed =
                        sign.getClass().getMethod("setAllowedEditor", Player.class);
                setAllowed.invoke(sign, player);
            } catch (Exception ignored) {}

            sign.setLine(0, "Wpisz nazwe bloku");
            sign.setLine(1, "jakiego szukasz");
            sign.setLine(2, "");
            sign.setLine(3, "");
            sign.update(true, false);
        }

        // 3. Zapisz sesje
        sessions.put(player.getUniqueId(),
                new SearchSession(home, currentPage, signLoc, oldMaterial, oldData));

        // 4. Otworz edytor (probuj cascade reflection)
        openSignEditor(player, block);
    }

    /**
     * Tries the two editor routes in order; only when both fail is the session dropped and the
     * block restored, so a failed open never leaves the sign standing.
     */
    private void openSignEditor(Player player, Block block) {
        // 1. Paper API (openSign)
        if (tryPaperOpenSign(player, block)) return;

        // 2. NMS reflection cascade
        if (tryNMSOpenSign(player, block)) return;

        // 3. Fallback: chat prompt
        SearchSession session = sessions.remove(player.getUniqueId());
        if (session != null) restoreBlock(session);
        // With no session, home is null and openChatFallback returns without prompting.
        openChatFallback(player, session != null ? session.home : null,
                         session != null ? session.page : 0);
    }

    /**
     * NoSuchMethodException means the API has no such method and is a quiet false; any other
     * failure is logged and also gives false, letting openSignEditor try the next route.
     */
    private boolean tryPaperOpenSign(Player player, Block block) {
        try {
            if (!(block.getState() instanceof Sign)) return false;
            Sign sign = (Sign) block.getState();
            // Paper API: Player#openSign(Sign)
            Method openSign =
                    player.getClass().getMethod("openSign", Sign.class);
            openSign.invoke(player, sign);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        } catch (Exception e) {
            plugin.getLogger().warning("Paper openSign failed: " + e.getMessage());
            return false;
        }
    }

    private boolean tryNMSOpenSign(Player player, Block block) {
        // Wymagane: getHandle() -> EntityHuman -> openSign(TileEntitySign)
        // Probuje kilku nazw metod i pol
        try {
            // getHandle() — EntityPlayer / ServerPlayer
            Object nmsPlayer = player.getClass().getMethod("getHandle").invoke(player);
            // The world is taken from a getWorld method if present, otherwise from a public field
            // named level or serverLevel; without either the route gives up.
            Class<?> nmsPlayerClass = nmsPlayer.getClass();

            // Pobranie NMS World: getWorld() (stare) lub pole level (nowe)
            Object nmsWorld = null;
            try {
                nmsWorld = nmsPlayerClass.getMethod("getWorld").invoke(nmsPlayer);
            } catch (NoSuchMethodException e) {
                Field levelField = null;
                for (Field f : nmsPlayerClass.getFields()) {
                    if (f.getName().equals("level") || f.getName().equals("serverLevel")) {
                        levelField = f; break;
                    }
                }
                if (levelField != null) nmsWorld = levelField.get(nmsPlayer);
            }
            if (nmsWorld == null) return false;

            // BlockPosition
            Location loc = block.getLocation();
            Class<?> blockPosClass = null;
            // Both package paths are tried and the first class that loads is used; if neither
            // loads there is no position type to build.
            for (String path : new String[]{
                    "net.minecraft.core.BlockPosition",
                    "net.minecraft.server.BlockPosition"}) {
                try { blockPosClass = Class.forName(path); break; } catch (ClassNotFoundException ignored) {}
            }
            if (blockPosClass == null) return false;

            // Needs a public (int, int, int) constructor; the block's integer coordinates are
            // passed so the position points at the placed sign.
            Object blockPos = blockPosClass.getConstructor(int.class, int.class, int.class)
                    .newInstance(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());

            // Pobranie TileEntity sign (Spigot NMS mapping + mojmap)
            Object tileEntity = null;
            // Each accessor name is tried with the position; the first one returning a non-null
            // block entity wins and errors from absent names are ignored.
            for (String m : new String[]{"getTileEntity", "getBlockEntity", "c"}) {
                try {
                    tileEntity = nmsWorld.getClass().getMethod(m, blockPosClass).invoke(nmsWorld, blockPos);
                    if (tileEntity != null) break;
                } catch (Exception ignored) {}
            }
            if (tileEntity == null) return false;

            // openSign(TileEntitySign/SignBlockEntity) na NMS player
            for (String m : new String[]{"openSign", "a"}) {
                try {
                    // getMethod matches parameter types exactly, so the lookup uses the block
                    // entity's runtime class; the first name that invokes without error counts as
                    // success.
                    nmsPlayerClass.getMethod(m, tileEntity.getClass()).invoke(nmsPlayer, tileEntity);
                    return true;
                } catch (Exception ignored) {}
            }
        } catch (Exception e) {
            plugin.getLogger().warning("NMS openSign failed: " + e.getMessage());
        }
        // Reached when no openSign variant matched or a lookup step threw.
        return false;
    }

    // ------------------------------------------------------------------
    // SignChangeEvent
    // ------------------------------------------------------------------

    @EventHandler(priority = EventPriority.LOWEST)
    public void onSignChange(SignChangeEvent event) {
        Player player = event.getPlayer();
        // Removing before any other work means only the first sign change of a session is handled;
        // signs edited without a session pass through untouched.
        SearchSession session = sessions.remove(player.getUniqueId());
        if (session == null) return;

        // Cancelling keeps the typed text off the temporary sign, which restoreBlock replaces
        // right after.
        event.setCancelled(true);
        restoreBlock(session);

        // The query is the first line that is neither empty nor prompt text, so it may be typed on
        // any line. Leaving only the prompt text counts as an empty query, which shows the full
        // block list.
        String query = "";
        // Example: lines "Wpisz nazwe bloku", "jakiego szukasz", " stone ", "" give query "stone"
        // on the third pass; with no line typed, the four passes leave it "".
        for (int i = 0; i < 4 && query.isEmpty(); i++) {
            query = event.getLine(i);
            if (query == null) query = "";
            query = query.trim();
            if (query.equalsIgnoreCase("Wpisz nazwe bloku") ||
                    query.equalsIgnoreCase("jakiego szukasz")) {
                query = "";
            }
        }

        final String finalQuery = query;

        // The picker opens on a later tick, after this event handler returns, and is skipped if
        // the player has left by then; the metadata records the filter and page 0, matching the
        // page opened.
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (!player.isOnline()) return;
            player.setMetadata("icon_filter", new FixedMetadataValue(plugin, finalQuery));
            player.setMetadata("icon_page", new FixedMetadataValue(plugin, 0));
            new IconPickerGUI(plugin).open(player, session.home, 0, finalQuery);
        });
    }

    // ------------------------------------------------------------------
    // Fallback: chat prompt
    // ------------------------------------------------------------------

    private void openChatFallback(Player player, HomeModel home, int page) {
        // Without a home there is nothing to return to, so no prompt or listener is set up.
        if (home == null) return;
        player.sendMessage("\u00a7eWpisz nazwe bloku w czacie (lub \u00a7canuluj\u00a7e aby wrocic):");
        // A new ChatSearchListener is registered on each fallback, bound to this player, home and
        // page.
        plugin.getServer().getPluginManager().registerEvents(
                new ChatSearchListener(plugin, player, home, page), plugin);
    }

    // ------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------

    private void restoreBlock(SearchSession session) {
        // Any stored block other than air is written back from its saved data without physics;
        // air, or a missing type, just clears the spot.
        if (session.signLocation == null) return;
        Block block = session.signLocation.getBlock();
        if (session.oldMaterial != Material.AIR && session.oldMaterial != null) {
            block.setBlockData(session.oldData, false);
        } else {
            block.setType(Material.AIR, false);
        }
    }

    private Location findSignLocation(Player player) {
        Location base = player.getLocation().clone();
        // Candidates are two blocks away along X or Z, first at foot level, then one block up; a
        // player at (10, 64, 5) is offered (12, 64, 5) first.
        int[][] offsets = {{2,0,0},{-2,0,0},{0,0,2},{0,0,-2},{2,1,0},{-2,1,0},{0,1,2},{0,1,-2}};
        for (int[] off : offsets) {
            Location candidate = base.clone().add(off[0], off[1], off[2]);
            // Only a block whose type is exactly AIR is accepted; every other type is left alone.
            if (candidate.getBlock().getType() == Material.AIR) return candidate;
        }
        // Without air nearby no block is replaced (restoreBlock would not bring back, for example,
        // a chest's contents), so the search asks in chat.
        return null;
    }

    /**
     * Removes and undoes a session without reopening any GUI; an unknown UUID does nothing.
     */
    public void cancelSession(UUID uuid) {
        SearchSession session = sessions.remove(uuid);
        if (session != null) restoreBlock(session);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // A player who leaves with the editor open would leave the sign and the session behind.
        cancelSession(event.getPlayer().getUniqueId());
    }

    /**
     * True from openSearch until the session is submitted, dropped by the fallback, cancelled or
     * ended by quitting.
     */
    public boolean hasSession(UUID uuid) {
        return sessions.containsKey(uuid);
    }
}
