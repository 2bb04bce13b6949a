package pl.altetia.home.gui;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

import pl.altetia.home.HomePlugin;
import pl.altetia.home.model.HomeModel;
import pl.altetia.home.util.ItemBuilder;

/**
 * EditGUI - GUI edycji domku
 * 
 * Rozmiar: 5 rzędów (45), tytuł = nazwa domku
 * 
 * Slot 21: Ikona (LEFT -> zmień ikonę)
 * Slot 22: Koordynaty (LEFT -> toggle)
 * Slot 23: Usuń (LEFT -> usun)
 * Slot 40: Barierka - Powrot
 */
public class EditGUI {

    private final HomePlugin plugin;

    public EditGUI(HomePlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Otwiera GUI edycji domku
     */
    public void open(Player player, HomeModel home) {
        player.openInventory(build(home));
    }

    /**
     * Buduje GUI edycji domku
     */
    public Inventory build(HomeModel home) {
        // The title is the bare home name. GUIListener finds the home by comparing the title with
        // home names, so with duplicate names the first match wins.
        Inventory inv = Bukkit.createInventory(null, 45, home.getName());

        // Ikona domku
        inv.setItem(21, new ItemBuilder(Material.STRUCTURE_VOID)
            .name("&eZmien ikonke")
            .lore("&8» &7Mozesz wybrac ikonke domku", "", "&8» &7Kliknij &fLEWYM&7, aby zmienic")
            .hideAllFlags()
            .build());

        // Wyświetlanie koordynatów
        String coordsStatus = home.isShowCoords() ? "&atak" : "&cnie";
        inv.setItem(22, new ItemBuilder(Material.GHAST_TEAR)
            .name("&eWyswietlanie koordynatow")
            .lore("&8» &7Aktualnie: " + coordsStatus,
                  "",
                  "&8» &7Kliknij &fLEWYM&7, aby zmienic")
            .hideAllFlags()
            .build());

        // Czerwona terakota - Usun
        inv.setItem(23, new ItemBuilder(Material.RED_TERRACOTTA)
            .name("&cUsun")
            .lore("&8» &7Kliknij &fLEWYM&7, aby usunac domek")
            .hideAllFlags()
            .build());

        // Barierka - powrot
        inv.setItem(40, new ItemBuilder(Material.BARRIER)
            .name("&cPowrot")
            .lore("&8» &7Wroc do listy domkow")
            .hideAllFlags()
            .build());

        return inv;
    }

    /**
     * Formatuje nazwę materiału: słowa oddzielone spacjami, każde z wielkiej litery
     */
    public static String formatMaterialName(Material material) {
        // A null material is shown as "Brak".
        if (material == null) return "Brak";
        
        // Example: DARK_OAK_LOG becomes "Dark Oak Log".
        String name = material.name().replace("_", " ");
        StringBuilder sb = new StringBuilder();
        for (String word : name.split(" ")) {
            // Consecutive or edge underscores produce empty words, and charAt(0) would throw on
            // them.
            if (!word.isEmpty()) {
                sb.append(Character.toUpperCase(word.charAt(0)))
                  .append(word.substring(1).toLowerCase())
                  .append(" ");
            }
        }
        return sb.toString().trim();
    }
}
