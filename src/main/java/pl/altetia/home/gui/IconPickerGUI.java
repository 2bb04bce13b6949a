package pl.altetia.home.gui;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

import pl.altetia.home.HomePlugin;
import pl.altetia.home.model.HomeModel;
import pl.altetia.home.util.GUITitles;
import pl.altetia.home.util.ItemBuilder;

/**
 * IconPickerGUI - GUI wyboru ikony, 54 sloty:
 *
 *  Row 0 (0-8)  : pusty + [Szybka wyszukiwarka] slot 4
 *  Row 1-4      : 28 slotow (sloty 10-16, 19-25, 28-34, 37-43) na bloki
 *  Row 5 (45-53): [Poprzednia] [Powrot] [Nastepna (50)]
 *
 * 28 blokow na strone. Paginacja przez slot 48 (prev) i 50 (next).
 */
public class IconPickerGUI {

    private final HomePlugin plugin;

    // Wszystkie solidne bloki jako itemy
    private static final List<Material> ALL_BLOCKS = new ArrayList<>();

    // Wybrane sloty (indeksy 0-53)
    public static final int SEARCH_SLOT = 4;    // szybka wyszukiwarka (row 0, center)
    public static final int PREV_SLOT   = 48;   // Poprzednia strona (row 5)
    public static final int BACK_SLOT   = 49;   // Powrot (row 5 center)
    public static final int NEXT_SLOT   = 50;   // Nastepna strona (row 5)

    // 28 slotow dla blokow (indeksy 0-53)
    private static final int[] BLOCK_SLOTS;
    static {
        // Rows 1-4: sloty 10-43, pomijamy krawedzie (np. 17-18, 26-27, 35-36)
        List<Integer> slots = new ArrayList<>();
        // Slots 10 to 43, skipping the edge columns 17-18, 26-27 and 35-36, give four rows of
        // seven: 10-16, 19-25, 28-34 and 37-43, which is 28 slots.
        for (int i = 10; i <= 43; i++) {
            if (i == 17 || i == 18 || i == 26 || i == 27 || i == 35 || i == 36) continue;
            slots.add(i);
        }
        BLOCK_SLOTS = new int[slots.size()]; // 28
        for (int i = 0; i < slots.size(); i++) BLOCK_SLOTS[i] = slots.get(i);
    }

    /**
     * This must stay below the static block that fills BLOCK_SLOTS, because static initializers
     * run in text order.
     */
    public static final int ITEMS_PER_PAGE = BLOCK_SLOTS.length; // 28

    static {
        for (Material mat : Material.values()) {
            // Only items that are placeable solid blocks are kept, and names starting with LEGACY_
            // are left out.
            if (mat.isBlock() && !mat.isAir() && mat.isSolid() && mat.isItem()
                    && !mat.name().startsWith("LEGACY_")) {
                ALL_BLOCKS.add(mat);
            }
        }
    }

    public IconPickerGUI(HomePlugin plugin) {
        this.plugin = plugin;
    }

    // ------------------------------------------------------------------
    // Open
    // ------------------------------------------------------------------

    /**
     * Otwiera GUI wyboru ikony (public API).
     *
     * @param player gracz otwierajacy GUI
     * @param home   edytowany domek
     * @param page   numer strony (0-based)
     * @param filter tekst do filtrowania (null = brak filtra)
     */
    public void open(Player player, HomeModel home, int page, String filter) {
        player.openInventory(build(player, home, page, filter));
    }

    public Inventory build(Player player, HomeModel home, int page, String filter) {
        List<Material> displayList = getFilteredList(filter);
        // There is always at least one page, so an empty filter result still opens page 0. For
        // example, 100 matches at 28 per page give ceil(3.57) = 4 pages.
        int totalPages = Math.max(1, (int) Math.ceil((double) displayList.size() / ITEMS_PER_PAGE));
        // Any requested page is clamped into 0..totalPages-1, so callers may pass page+1 or page-1
        // without checking bounds.
        page = Math.max(0, Math.min(page, totalPages - 1));

        Inventory inv = Bukkit.createInventory(null, 54,
                GUITitles.ICON_PICKER);

        // --- Row 0: Szybka wyszukiwarka (slot 4) ---
        String searchLabel = (filter != null && !filter.isEmpty())
                ? "&aSzybka wyszukiwarka &7[&f" + filter + "&7]"
                : "&aSzybka wyszukiwarka";
        inv.setItem(SEARCH_SLOT,
                new ItemBuilder(Material.OAK_SIGN)
                        .name(searchLabel)
                        .lore("&8>> &7Dzieki temu narzedziu",
                              "&8>> &7mozesz szybko znalezc",
                              "&8>> &7potrzebny blok",
                              "",
                              "&8>> &7Kliknij &fLEWYM&7, aby wyszukac")
                        .hideAllFlags().build());

        // --- Rows 1-4: bloki ---
        int startIndex = page * ITEMS_PER_PAGE;
        for (int i = 0; i < BLOCK_SLOTS.length; i++) {
            int listIndex = startIndex + i;
            // The last page can be partly filled, so its remaining block slots stay empty.
            if (listIndex >= displayList.size()) break;
            Material mat = displayList.get(listIndex);
            inv.setItem(BLOCK_SLOTS[i],
                    new ItemBuilder(mat)
                            .name("&6Ikona: &6" + formatMaterialName(mat))
                            .lore("&8\u00bb &7Kliknij &fLEWYM&7, aby wybrac")
                            .hideAllFlags().build());
        }

        // --- Row 5: nawigacja ---
        if (page > 0) {
            // The page field is 0-based, so it already equals the 1-based number of the previous
            // page. On index 2 this shows "2/4".
            inv.setItem(PREV_SLOT,
                    new ItemBuilder(Material.ARROW)
                            .name("&cPoprzednia strona")
                            .lore("&8\u00bb &7Strona &f" + page + "&7/&f" + totalPages)
                            .hideAllFlags().build());
        }

        inv.setItem(BACK_SLOT,
                new ItemBuilder(Material.BARRIER)
                        .name("&cPowrot")
                        .lore("&8\u00bb &7Wroc do edycji domku")
                        .hideAllFlags().build());

        if (page < totalPages - 1) {
            // page+2 is the 1-based number of the next page. On index 0 this shows "2/4".
            inv.setItem(NEXT_SLOT,
                    new ItemBuilder(Material.ARROW)
                            .name("&aNastepna strona")
                            .lore("&8\u00bb &7Strona &f" + (page + 2) + "&7/&f" + totalPages)
                            .hideAllFlags().build());
        }

        return inv;
    }

    // ------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------

    /** Sprawdza czy rawSlot jest slotem z blokiem ikony */
    public static boolean isBlockSlot(int rawSlot) {
        for (int s : BLOCK_SLOTS) if (s == rawSlot) return true;
        return false;
    }

    public static int getSearchSlot() { return SEARCH_SLOT; }
    public static int getPrevSlot()   { return PREV_SLOT; }
    public static int getNextSlot()   { return NEXT_SLOT; }

    /**
     * Zwraca przefiltrowana liste blokow.
     *
     * @param filter tekst wyszukiwania (lowercase nie wymagane, konwertowane wewnetrznie)
     * @return lista pasujacych materialow, lub pelna lista jesli filtr jest pusty
     */
    public static List<Material> getFilteredList(String filter) {
        // An empty filter returns the shared static list itself, so callers must not modify it.
        if (filter == null || filter.isEmpty()) return ALL_BLOCKS;
        // Spaces become underscores, so "stone bricks" matches STONE_BRICKS. The match is a
        // substring match on the lower-cased enum name.
        String f = filter.toLowerCase().replace(" ", "_");
        List<Material> result = new ArrayList<>();
        for (Material mat : ALL_BLOCKS) {
            if (mat.name().toLowerCase().contains(f)) result.add(mat);
        }
        return result;
    }

    /**
     * This returns the same shared list as an empty filter, not a copy.
     */
    public static List<Material> getAllBlocks() { return ALL_BLOCKS; }

    // ------------------------------------------------------------------
    // Format helper
    // ------------------------------------------------------------------

    /**
     * Formatuje nazwe Material na czytelna nazwe.
     *
     * Przyklad: STONE_BRICKS -> Stone Bricks
     *
     * @param material blok
     * @return sformatowana nazwa lub "Brak" dla null
     */
    public static String formatMaterialName(Material material) {
        if (material == null) return "Brak";
        String raw = material.name().replace("_", " ");
        StringBuilder sb = new StringBuilder();
        for (String word : raw.split(" ")) {
            if (word.isEmpty()) continue;
            sb.append(Character.toUpperCase(word.charAt(0)))
              .append(word.substring(1).toLowerCase())
              .append(" ");
        }
        // Each word is capitalised and the trailing space is trimmed, so OAK_LOG becomes "Oak
        // Log".
        return sb.toString().trim();
    }
}
