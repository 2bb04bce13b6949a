package pl.altetia.home.gui;

import java.util.Arrays;
import java.util.Collections;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.FixedMetadataValue;

import pl.altetia.home.HomePlugin;
import pl.altetia.home.libs.anvilgui.AnvilGUI;
import pl.altetia.home.model.HomeModel;

/**
 * AnvilSearchGUI - wyszukiwanie bloków przez okno kowadla (AnvilGUI).
 * Po kliknieciu wyniku otwiera picker ikon z podanym filtrem.
 */
public class AnvilSearchGUI {

    private final HomePlugin plugin;

    public AnvilSearchGUI(HomePlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Otwiera okno wyszukiwania dla danego gracza i domku
     *
     * @param player    gracz
     * @param home      domek którego ikona ma być zmieniana
     * @param currentPage bieżąca strona pickera
     * @param currentFilter aktualny filtr (wstawiany jako poczatkowy tekst)
     */
    public void open(Player player, HomeModel home, int currentPage, String currentFilter) {
        // The left item shows the current filter as its name, or the placeholder text.
        ItemStack inputItem = buildInputItem(home, currentFilter);

        // The placeholder below must match the check in onClick and in buildInputItem, or an
        // untouched field becomes a literal filter.
        new AnvilGUI.Builder()
            .plugin(plugin)
            .title("§eWyszukaj blok")
            .text(currentFilter != null && !currentFilter.isEmpty() ? currentFilter : "Wpisz nazwe bloku...")
            .itemLeft(inputItem)  // wejscie - item z informacja o wyszukiwaniu
            .onClick((slot, stateSnapshot) -> {
                // reagujemy tylko na slot wyniku
                if (slot != 2) return Collections.emptyList();

                // Only the result slot (2) of the anvil triggers a search. Other slots return no
                // actions.
                String query = stateSnapshot.getText().trim();
                // niezmieniony placeholder = brak filtra
                if (query.equalsIgnoreCase("Wpisz nazwe bloku...")) query = "";

                final String finalQuery = query;
                final Player p = stateSnapshot.getPlayer();

                // Otworz pickera w kolejnym ticku
                plugin.getServer().getScheduler().runTask(plugin, () -> {
                    // GUIListener pages from these, as after the sign and chat searches.
                    p.setMetadata("icon_filter", new FixedMetadataValue(plugin, finalQuery));
                    p.setMetadata("icon_page", new FixedMetadataValue(plugin, 0));
                    // The search always starts at page 0, because a new filter changes the list
                    // and the old page may not exist.
                    new IconPickerGUI(plugin).open(p, home, 0, finalQuery);
                });

                return Arrays.asList(AnvilGUI.ResponseAction.close());
            })
            .onClose(stateSnapshot -> {})
            .open(player);
    }

    private ItemStack buildInputItem(HomeModel home, String currentFilter) {
        // Ikona: biezaca ikona domku jako wskazowka wizualna
        Material icon = home.getIcon() != null ? home.getIcon() : Material.COMPASS;
        ItemStack item = new ItemStack(icon);
        ItemMeta meta = item.getItemMeta();
        // getItemMeta can return null, for example for AIR, so the name and lore are then skipped.
        if (meta != null) {
            meta.setDisplayName(currentFilter != null && !currentFilter.isEmpty()
                ? currentFilter
                : "Wpisz nazwe bloku...");
            meta.setLore(Arrays.asList(
                "§8» §7Wpisz nazwe lub jej czesc",
                "§8» §7np. §fstone§7, §foak§7, §fsand",
                "",
                "§8» §7Kliknij §fSTRZALKE§7 aby wyszukac"
            ));
            item.setItemMeta(meta);
        }
        return item;
    }
}
