/*
 * Handles clicks and drags in the plugin's four menus, recognised only by the open view's title.
 * These are the home list, the edit menu titled with a home name, the delete confirmation and the
 * icon picker. Any view with a matching title is locked: drags and clicks are cancelled, and only
 * clicks in the top inventory are acted on. The edit and delete menus find their home by matching
 * the title against the player's homes. The icon picker keeps its state between reopenings in
 * three player metadata entries: home_editing_slot, icon_page and icon_filter. handleEdit sets all
 * three, and clearIconMeta removes them.
 */
package pl.altetia.home.gui;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;

import pl.altetia.home.HomePlugin;
import pl.altetia.home.manager.HomeManager;
import pl.altetia.home.model.HomeModel;
import pl.altetia.home.util.GUITitles;

/**
 * GUIListener - Obsługa kliknięć w GUI
 * 
 * Obsługiwane GUI:
 * - "Twoje domki" (HomeGUI) - lista domków
 * - (nazwa domku) (EditGUI) - edycja domku
 * - "Usun domek: (nazwa)" (DeleteConfirmGUI) - potwierdzenie usunięcia
 * - "Wybierz ikone" (IconPickerGUI) - wybór ikony
 */
public class GUIListener implements Listener {

    private final HomePlugin plugin;
    /**
     * HomeGUI, EditGUI and DeleteConfirmGUI hold only the plugin, so one shared instance of each
     * serves all players.
     */
    private final HomeGUI homeGUI;
    private final EditGUI editGUI;
    private final DeleteConfirmGUI deleteConfirmGUI;
    private final IconPickerGUI iconPickerGUI;

    public GUIListener(HomePlugin plugin) {
        this.plugin = plugin;
        this.homeGUI = new HomeGUI(plugin);
        this.editGUI = new EditGUI(plugin);
        this.deleteConfirmGUI = new DeleteConfirmGUI(plugin);
        this.iconPickerGUI = new IconPickerGUI(plugin);
    }

    // =========================================================
    // INVENTORY DRAG EVENT
    // =========================================================

    @EventHandler(priority = EventPriority.HIGH)
    public void onDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;

        String title = event.getView().getTitle();

        // A drag spreads items over several slots and fires no click event, so it is cancelled
        // separately to keep items out of the menus.
        if (isPluginGUI(title)) {
            event.setCancelled(true);
        }
    }

    // =========================================================
    // INVENTORY CLICK EVENT
    // =========================================================

    @EventHandler(priority = EventPriority.HIGH)
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;

        Player player = (Player) event.getWhoClicked();
        // The view title is the only thing used to decide which handler runs.
        String title = event.getView().getTitle();

        // Blokujemy wszystkie kliknięcia w GUI pluginu
        if (!isPluginGUI(title)) return;

        // Anulujemy event
        event.setCancelled(true);

        // Kliknięcie poza ekwipunkiem
        if (event.getClickedInventory() == null) return;

        // Sprawdzamy czy klik jest w górnym ekwipunku
        if (event.getClickedInventory() != event.getView().getTopInventory()) return;

        // Clicks in the bottom inventory returned above, so this raw slot is always an index into
        // the menu itself.
        int slot = event.getRawSlot();
        ClickType click = event.getClick();

        // === HOME GUI ("Twoje domki") ===
        if (title.equals(GUITitles.HOME_MAIN)) {
            handleHomeMain(player, slot, click);
        }
        // === EDIT GUI (nazwa domku) ===
        else if (GUITitles.isEditGUI(title)) {
            // If none of the player's homes has exactly this name, null comes back and the click
            // does nothing.
            HomeModel home = findHomeByName(player, title);
            if (home != null) {
                handleEdit(player, slot, home);
            }
        }
        // === DELETE CONFIRM GUI ("Usun domek: ...") ===
        else if (GUITitles.isDeleteConfirmGUI(title)) {
            HomeModel home = findHomeByDeleteTitle(player, title);
            if (home != null) {
                handleDeleteConfirm(player, slot, home);
            }
        }
        // === ICON PICKER GUI ("Wybierz ikone") ===
        else if (title.equals(GUITitles.ICON_PICKER)) {
            // The clicked item is passed on because the new icon is read from its material.
            handleIconPicker(player, slot, event.getCurrentItem(), click);
        }
    }

    // =========================================================
    // HANDLERS
    // =========================================================

    /**
     * GUI główne - klik na domek
     */
    private void handleHomeMain(Player player, int slot, ClickType click) {
        // Slot 40 - zamknij
        if (slot == HomeManager.CLOSE_SLOT) {
            player.closeInventory();
            return;
        }

        // Sprawdzamy który to domek
        int homeNumber = HomeManager.getHomeNumberFromGUISlot(slot);
        // getHomeNumberFromGUISlot returns -1 for slots with no home button, so those clicks stop
        // here.
        if (homeNumber == -1) return;

        // Sprawdzamy czy gracz ma ten slot (ranga)
        int maxHomes = plugin.getHomeManager().getMaxHomes(player);
        // Home numbers start at 1, so with maxHomes 3 clicks on homes 4 and up stop here, matching
        // the locked beds HomeGUI shows.
        if (homeNumber > maxHomes) return;

        // Null means this number has no saved home yet, so a left click saves the current location
        // instead of teleporting.
        HomeModel home = plugin.getHomeManager().getHome(player, homeNumber);

        // LEFT = teleportuj lub ustaw domek
        if (click == ClickType.LEFT || click == ClickType.SHIFT_LEFT) {
            // If setHome reports failure, the menu stays open unchanged.
            if (home == null) {
                // Tworzymy nowy domek
                if (plugin.getHomeManager().setHome(player, homeNumber)) {
                    // The menu is closed and reopened one tick later, outside this click event, so
                    // the rebuilt list shows the newly saved home.
                    player.closeInventory();
                    // Odświeżamy GUI po 1 ticku
                    plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                        homeGUI.open(player);
                    }, 1L);
                }
            } else {
                // Teleportujemy
                player.closeInventory();
                plugin.getHomeManager().teleportTo(player, home);
            }
        }
        // RIGHT = otwórz edycję
        else if (click == ClickType.RIGHT || click == ClickType.SHIFT_RIGHT) {
            // Right-clicking an empty slot has nothing to edit.
            if (home != null) {
                editGUI.open(player, home);
            }
        }
    }

    /**
     * GUI edycji
     */
    private void handleEdit(Player player, int slot, HomeModel home) {
        switch (slot) {
            // All three picker keys are reset here. The home's slot ties later picker clicks to
            // this home, and page 0 with an empty filter starts an unfiltered list.
            case 21 -> {
                // Zmień ikonę - otwórz pickera
                player.setMetadata("home_editing_slot", new FixedMetadataValue(plugin, home.getSlot()));
                player.setMetadata("icon_page", new FixedMetadataValue(plugin, 0));
                player.setMetadata("icon_filter", new FixedMetadataValue(plugin, ""));
                iconPickerGUI.open(player, home, 0, null);
            }
            case 22 -> {
                // Toggle koordynatów
                home.setShowCoords(!home.isShowCoords());
                // Saved at once. The edit menu is then rebuilt so its lore shows the new state,
                // and its title, the home name, still resolves the same home on later clicks.
                plugin.getHomeManager().saveHome(home);
                // Odświeżamy GUI (nazwa pozostaje)
                editGUI.open(player, home);
            }
            case 23 -> {
                // Usuń - potwierdzenie
                deleteConfirmGUI.open(player, home);
            }
            case 40 -> {
                // Powrót
                homeGUI.open(player);
            }
        }
    }

    /**
     * GUI potwierdzenia usunięcia
     */
    private void handleDeleteConfirm(Player player, int slot, HomeModel home) {
        switch (slot) {
            case 20 -> {
                // Zatwierdź - usuń domek
                plugin.getHomeManager().deleteHome(home);
                player.sendMessage(plugin.getMessage("home-deleted").replace("%name%", home.getName()));
                // Closed, then the main list is reopened a tick later so it is rebuilt without the
                // deleted home.
                player.closeInventory();
                // Powrót do głównego GUI
                plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                    homeGUI.open(player);
                }, 1L);
            }
            // Cancel and back both return to the edit menu for the same home.
            case 24 -> {
                // Anuluj
                editGUI.open(player, home);
            }
            case 40 -> {
                // Powrót
                editGUI.open(player, home);
            }
        }
    }

    /**
     * GUI wyboru ikony
     */
    private void handleIconPicker(Player player, int slot, ItemStack clicked, ClickType click) {
        // Pobierz metadane gracza
        int editingSlot = player.hasMetadata("home_editing_slot") ? 
            player.getMetadata("home_editing_slot").get(0).asInt() : -1;
        // Missing metadata defaults to no home (-1), page 0 and an empty filter.
        int currentPage = player.hasMetadata("icon_page") ? 
            player.getMetadata("icon_page").get(0).asInt() : 0;
        String currentFilter = player.hasMetadata("icon_filter") ? 
            player.getMetadata("icon_filter").get(0).asString() : "";

        HomeModel home = editingSlot != -1 ? 
            plugin.getHomeManager().getHome(player, editingSlot) : null;

        // The anvil and chat searches set only the filter and page, so the home still comes from
        // home_editing_slot. If that lookup finds nothing, the picker just closes.
        if (home == null) {
            player.closeInventory();
            return;
        }

        // Poprzednia strona
        if (slot == IconPickerGUI.getPrevSlot()) {
            // At page 0 the previous button does nothing.
            if (currentPage > 0) {
                int newPage = currentPage - 1;
                player.setMetadata("icon_page", new FixedMetadataValue(plugin, newPage));
                iconPickerGUI.open(player, home, newPage, currentFilter);
            }
            return;
        }

        // Slot 49 = powrót
        if (slot == IconPickerGUI.BACK_SLOT) {
            editGUI.open(player, home);
            // Clearing ends the picker session; the next icon change starts again from handleEdit.
            clearIconMeta(player);
            return;
        }

        // Następna strona
        if (slot == IconPickerGUI.getNextSlot()) {
            // Sprawdź czy jest następna strona
            List<Material> list = IconPickerGUI.getFilteredList(currentFilter);
            // Pages are counted from the same filtered list the picker shows. With 100 matches and
            // 45 per page this gives ceil(100/45) = 3 pages (0 to 2). An empty list still counts
            // as one page, so next is never allowed for it.
            int totalPages = Math.max(1, (int) Math.ceil((double) list.size() / IconPickerGUI.ITEMS_PER_PAGE));
            if (currentPage < totalPages - 1) {
                int newPage = currentPage + 1;
                player.setMetadata("icon_page", new FixedMetadataValue(plugin, newPage));
                iconPickerGUI.open(player, home, newPage, currentFilter);
            }
            return;
        }

        // Wyszukiwanie
        if (slot == IconPickerGUI.getSearchSlot()) {
            player.closeInventory();
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                // The search opens a tick after closing the picker, keeping the current page.
                plugin.getSignSearchHandler().openSearch(player, home, currentPage);
            }, 1L);
            return;
        }

        // Klik na blok - wybierz ikonę
        if (IconPickerGUI.isBlockSlot(slot) && clicked != null && clicked.getType() != Material.AIR) {
            // The icon is the clicked item's material, so whatever the picker placed in a block
            // slot becomes the home's icon.
            Material newIcon = clicked.getType();
            home.setIcon(newIcon);
            plugin.getHomeManager().saveHome(home);

            player.sendMessage("§aIkona domku §e" + home.getName() + "§a zmieniona na: §f" + 
                IconPickerGUI.formatMaterialName(newIcon));

            // Powrót do GUI edycji
            editGUI.open(player, home);
            // Cleared after the icon is saved, ending the picker session.
            clearIconMeta(player);
        }
    }

    // =========================================================
    // HELPERS
    // =========================================================

    private boolean isPluginGUI(String title) {
        // A match on any of the four titles marks the view as a plugin menu.
        return title.equals(GUITitles.HOME_MAIN)
            || title.equals(GUITitles.ICON_PICKER)
            || GUITitles.isEditGUI(title)
            || GUITitles.isDeleteConfirmGUI(title);
    }

    /**
     * Znajduje HomeModel po nazwie domku (dla EditGUI)
     */
    private HomeModel findHomeByName(Player player, String title) {
        for (HomeModel home : plugin.getHomeManager().getHomes(player)) {
            // Exact, case-sensitive comparison; if two homes share a name, the first one in the
            // list is returned.
            if (home.getName().equals(title)) {
                return home;
            }
        }
        return null;
    }

    /**
     * Znajduje HomeModel po nazwie z tytułu DeleteConfirmGUI
     */
    private HomeModel findHomeByDeleteTitle(Player player, String title) {
        // Removing the prefix leaves the home name, so the prefix followed by 'Baza' gives 'Baza'.
        String name = title.replace(GUITitles.HOME_DELETE_PREFIX, "");
        for (HomeModel home : plugin.getHomeManager().getHomes(player)) {
            if (home.getName().equals(name)) {
                return home;
            }
        }
        return null;
    }

    /**
     * Czyści metadane wyboru ikony
     */
    private void clearIconMeta(Player player) {
        // Each removal drops only the value this plugin stored under that key.
        player.removeMetadata("home_editing_slot", plugin);
        player.removeMetadata("icon_page", plugin);
        player.removeMetadata("icon_filter", plugin);
    }

    // =========================================================
    // GETTERS
    // =========================================================

    public HomeGUI getHomeGUI() { return homeGUI; }
    public EditGUI getEditGUI() { return editGUI; }
    public IconPickerGUI getIconPickerGUI() { return iconPickerGUI; }
}
