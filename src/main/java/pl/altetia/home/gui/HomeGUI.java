package pl.altetia.home.gui;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

import pl.altetia.home.HomePlugin;
import pl.altetia.home.manager.HomeManager;
import pl.altetia.home.model.HomeModel;
import pl.altetia.home.util.GUITitles;
import pl.altetia.home.util.ItemBuilder;

/**
 * HomeGUI - Główne GUI wyboru domków
 * 
 * Rozmiar: 5 rzędów (45 slotów, 0-44)
 * 
 * Pozycje domków: HomeManager.HOME_GUI_SLOTS
 * Slot 40: Barierka - zamknij
 */
public class HomeGUI {

    private final HomePlugin plugin;

    public HomeGUI(HomePlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Otwiera GUI wyboru domków dla gracza
     */
    public void open(Player player) {
        player.openInventory(build(player));
    }

    /**
     * Buduje GUI z domkami gracza
     */
    public Inventory build(Player player) {
        // GUIListener matches this exact title.
        Inventory inv = Bukkit.createInventory(null, 45, GUITitles.HOME_MAIN);

        // Pobieramy maksymalną liczbę domków dla rangi gracza
        int maxHomes = plugin.getHomeManager().getMaxHomes(player);

        // Dla każdego slotu
        int[] slots = HomeManager.HOME_GUI_SLOTS;
        for (int i = 0; i < slots.length; i++) {
            int homeNumber = i + 1; // numeracja od 1
            
            // Fetched for every slot, but locked slots ignore it, so a stored home above the limit
            // is shown as locked.
            HomeModel home = plugin.getHomeManager().getHome(player, homeNumber);

            // Only as many homes as HOME_GUI_SLOTS has entries are shown, however high the limit.
            if (homeNumber <= maxHomes) {
                // Gracz ma dostęp do tego slotu
                inv.setItem(slots[i], buildAvailableSlot(homeNumber, home));
            } else {
                // Gracz nie ma rangi - pokazujemy zablokowany slot
                inv.setItem(slots[i], buildLockedSlot(homeNumber));
            }
        }

        // Slot 40 - barierka do zamknięcia
        inv.setItem(HomeManager.CLOSE_SLOT, new ItemBuilder(Material.BARRIER)
            .name("&cZamknij")
            .hideAllFlags()
            .build());

        return inv;
    }

    /**
     * Tworzy przycisk dla dostępnego slotu
     */
    private ItemStack buildAvailableSlot(int homeNumber, HomeModel home) {
        if (home == null) {
            // Slot pusty - można ustawić nowy
            return new ItemBuilder(Material.WHITE_BED)
                .name("&fDomek #" + homeNumber)
                .lore("&8» &7Kliknij &fLEWYM&7, aby zapisac lokalizacje")
                .hideAllFlags()
                .build();
        }

        // Slot zajęty - pokazujemy domek
        List<String> lore = new ArrayList<>();
        
        // The coordinates line and its spacer appear only when enabled for this home.
        if (home.isShowCoords()) {
            lore.add("&8» &7Domek znajduje sie na: &f" + home.getCoordsDisplay());
            lore.add("");
        }
        
        lore.add("&8» &7Kliknij &fLEWYM&7, aby sie przeteleportowac");
        lore.add("&8» &7Kliknij &fPRAWYM&7, aby zarzadzac domkiem");

        return new ItemBuilder(home.getIcon())
            .name("&e" + home.getName())
            .lore(lore)
            .hideAllFlags()
            .build();
    }

    /**
     * Tworzy przycisk dla zablokowanego slotu (brak rangi)
     */
    private ItemStack buildLockedSlot(int homeNumber) {
        return new ItemBuilder(Material.RED_BED)
            .name("&eDomek #" + homeNumber)
            .lore("&8» &cNie posiadasz wystarczajacej rangi")
            .hideAllFlags()
            .build();
    }
}
