package pl.altetia.home.libs.anvilgui;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Replacement of the AnvilGUI library, which the plug-in carries relocated under this package and
 * which no reachable registry serves; written from AnvilSearchGUI's calls alone. It opens an anvil
 * screen (0 left, 1 right, 2 result) over the server stand-in, cancels the clicks in it, hands the
 * clicked slot and the typed text to the click handler and carries out the actions it returns.
 */
public final class AnvilGUI implements Listener {
    private static final int SLOT_LEFT = 0;
    private static final int SLOT_OUTPUT = 2;

    private final Player player;
    private final Inventory inventory;
    private final BiFunction<Integer, StateSnapshot, List<ResponseAction>> clickHandler;
    private final Consumer<StateSnapshot> closeHandler;

    private AnvilGUI(Player player, Inventory inventory, BiFunction<Integer, StateSnapshot, List<ResponseAction>> clickHandler,
                     Consumer<StateSnapshot> closeHandler) {
        this.player = player;
        this.inventory = inventory;
        this.clickHandler = clickHandler;
        this.closeHandler = closeHandler;
    }

    /** The text typed: the name of the result item the server puts in slot 2, else the left item's name. */
    private StateSnapshot snapshot() {
        ItemStack output = inventory.getItem(SLOT_OUTPUT);
        ItemStack named = output != null && output.getItemMeta() != null ? output : inventory.getItem(SLOT_LEFT);
        return new StateSnapshot(named.getItemMeta().getDisplayName(), player);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (event.getView().getTopInventory() != inventory) return;
        event.setCancelled(true);
        for (ResponseAction action : clickHandler.apply(event.getRawSlot(), snapshot())) action.accept(this, player);
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        if (event.getView().getTopInventory() != inventory) return;
        HandlerList.unregisterAll(this);
        closeHandler.accept(snapshot());
    }

    public void closeInventory() { player.closeInventory(); }

    public interface ResponseAction extends BiConsumer<AnvilGUI, Player> {
        static ResponseAction close() { return (gui, player) -> gui.closeInventory(); }
    }

    public record StateSnapshot(String text, Player player) {
        public String getText() { return text; }

        public Player getPlayer() { return player; }
    }

    public static final class Builder {
        private JavaPlugin plugin;
        private String title = "Repair & Name";
        private String text = "";
        private ItemStack itemLeft;
        private BiFunction<Integer, StateSnapshot, List<ResponseAction>> clickHandler = (slot, state) -> List.of();
        private Consumer<StateSnapshot> closeHandler = state -> {};

        public Builder plugin(JavaPlugin plugin) { this.plugin = plugin; return this; }

        public Builder title(String title) { this.title = title; return this; }

        public Builder text(String text) { this.text = text; return this; }

        public Builder itemLeft(ItemStack item) { this.itemLeft = item; return this; }

        public Builder onClick(BiFunction<Integer, StateSnapshot, List<ResponseAction>> handler) { clickHandler = handler; return this; }

        public Builder onClose(Consumer<StateSnapshot> handler) { closeHandler = handler; return this; }

        /** Opens the anvil with the left item named by the text. */
        public AnvilGUI open(Player player) {
            Inventory inventory = Bukkit.createInventory(null, 3, title);
            ItemMeta meta = itemLeft.getItemMeta();
            meta.setDisplayName(text);
            itemLeft.setItemMeta(meta);
            inventory.setItem(SLOT_LEFT, itemLeft);
            player.openInventory(inventory);
            AnvilGUI gui = new AnvilGUI(player, inventory, clickHandler, closeHandler);
            plugin.getServer().getPluginManager().registerEvents(gui, plugin);
            return gui;
        }
    }
}
