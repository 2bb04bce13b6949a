/*
 * Captures the next chat message of one player and turns it into an icon picker filter. Each
 * instance is bound to one player's UUID and one home. The first chat event from that player is
 * cancelled, the listener unregisters itself, and a main-thread task opens the picker at page 0
 * with the typed text as filter. It also stores the icon_filter and icon_page metadata that
 * GUIListener reads for paging. If the player quits first, the listener also unregisters.
 */
package pl.altetia.home.gui;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.metadata.FixedMetadataValue;

import pl.altetia.home.HomePlugin;
import pl.altetia.home.model.HomeModel;

/**
 * ChatSearchListener - wyszukiwanie via czat.
 * Przechwytuje nastepna wiadomosc gracza i pokazuje pickera ze strona 0 i podanym filtrem.
 */
public class ChatSearchListener implements Listener {

    private final HomePlugin plugin;
    /**
     * The scheduled task resolves this UUID back to a Player and stops if none is online.
     */
    private final UUID playerUUID;
    private final HomeModel home;
    private final int page;

    public ChatSearchListener(HomePlugin plugin, Player player, HomeModel home, int page) {
        this.plugin = plugin;
        this.playerUUID = player.getUniqueId();
        this.home = home;
        this.page = page;
    }

    /**
     * LOWEST-priority handlers are called first, so the message is already cancelled when later
     * listeners see it.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncPlayerChatEvent event) {
        if (!event.getPlayer().getUniqueId().equals(playerUUID)) return;

        event.setCancelled(true);
        // Unregistering on the first match makes the capture one-shot, so later messages reach
        // chat normally.
        HandlerList.unregisterAll(this);

        String query = event.getMessage().trim();
        // Typing 'anuluj' in any letter case clears the filter, and the picker opens unfiltered.
        if (query.equalsIgnoreCase("anuluj")) query = "";

        final String finalQuery = query;

        // Przełącz sie na main thread i otworz picker ze strona 0 i filtrem
        Bukkit.getScheduler().runTask(plugin, () -> {
            // The player is looked up again inside the task because they can disconnect between
            // the chat event and the task running.
            Player player = Bukkit.getPlayer(playerUUID);
            if (player == null || !player.isOnline()) return;
            // Written before opening so GUIListener's next and previous buttons page through this
            // filter starting from page 0.
            player.setMetadata("icon_filter", new FixedMetadataValue(plugin, finalQuery));
            player.setMetadata("icon_page", new FixedMetadataValue(plugin, 0));
            new IconPickerGUI(plugin).open(player, home, 0, finalQuery);
        });
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        if (event.getPlayer().getUniqueId().equals(playerUUID)) {
            HandlerList.unregisterAll(this);
        }
    }
}
