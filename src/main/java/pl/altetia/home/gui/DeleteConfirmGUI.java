package pl.altetia.home.gui;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

import pl.altetia.home.HomePlugin;
import pl.altetia.home.model.HomeModel;
import pl.altetia.home.util.GUITitles;
import pl.altetia.home.util.ItemBuilder;

/**
 * DeleteConfirmGUI - GUI potwierdzenia usunięcia domku
 * 
 * Rozmiar: 5 rzędów (45)
 * 
 * Slot 20: Lime wool - Zatwierdzam
 * Slot 24: Red terracotta - Anuluj
 * Slot 40: Barierka - Powrot
 */
public class DeleteConfirmGUI {

    private final HomePlugin plugin;

    public DeleteConfirmGUI(HomePlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Otwiera GUI potwierdzenia usunięcia
     */
    public void open(Player player, HomeModel home) {
        player.openInventory(build(home));
    }

    /**
     * Buduje GUI potwierdzenia usunięcia
     */
    public Inventory build(HomeModel home) {
        // GUIListener.findHomeByDeleteTitle strips this prefix to find the home.
        String title = GUITitles.HOME_DELETE_PREFIX + home.getName();
        Inventory inv = Bukkit.createInventory(null, 45, title);

        // Zielona welna - Zatwierdzam
        inv.setItem(20, new ItemBuilder(Material.LIME_WOOL)
            .name("&aZatwierdzam")
            .lore("&8» &7Kliknij &fLEWYM&7, aby zatwierdzic")
            .hideAllFlags()
            .build());

        // Czerwona terakota - Anuluj
        inv.setItem(24, new ItemBuilder(Material.RED_TERRACOTTA)
            .name("&cAnuluj")
            .lore("&8» &7Kliknij &fLEWYM&7, aby anulowac")
            .hideAllFlags()
            .build());

        // Barierka - powrót
        inv.setItem(40, new ItemBuilder(Material.BARRIER)
            .name("&cPowrot")
            .lore("&8» &7Wroc do edycji domku")
            .hideAllFlags()
            .build());

        return inv;
    }
}
