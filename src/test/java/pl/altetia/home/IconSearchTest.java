/*
 * Covers the picker's search button in slot 4 and its three ways of reading text: a sign placed
 * near Steve, chat when no sign can be placed, and an anvil screen. openPickerOnSecondPage leaves
 * the picker on page 2, so assertPickerFiltered proves a search reopens it on page 0 with the
 * filter in the button name and icons from getFilteredList, 28 a page. The tests also check that
 * sign and chat capture end after use or quitting and leave other signs and chat alone.
 */
package pl.altetia.home;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

import pl.altetia.home.gui.AnvilSearchGUI;
import pl.altetia.home.gui.IconPickerGUI;

class IconSearchTest extends ServerTest {

    /** Home 1 where Steve stands, its icon picker open on the second page. */
    private void openPickerOnSecondPage() {
        setHome(1);
        click(19, ClickType.RIGHT);
        click(21);
        click(50);
    }

    /** The picker opened on page 0 of a filter; its next arrow shows page 2 of that filter. */
    private void assertPickerFiltered(String filter) {
        // An empty filter leaves the bracketed part out of the button name.
        assertEquals(filter.isEmpty() ? "§aSzybka wyszukiwarka" : "§aSzybka wyszukiwarka §7[§f" + filter + "§7]", name(4));
        List<Material> found = IconPickerGUI.getFilteredList(filter);
        assertEquals(found.get(0), item(10).getType());
        click(50);
        // Page two starts 28 entries in, the same page size as the unfiltered picker.
        assertEquals(found.get(28), item(10).getType());
    }

    @Test
    void signSearchFiltersThePicker() {
        openPickerOnSecondPage();
        click(4);
        // The sign goes two blocks along x from Steve's block at 0, 64, 0.
        Block sign = world.getBlockAt(2, 64, 0);
        assertEquals(Material.OAK_SIGN, sign.getType());
        assertEquals(List.of("Wpisz nazwe bloku", "jakiego szukasz", "", ""), List.of(steve.getOpenSign().getLines()));

        // The text may be on any line, here the third (index 2); the edit is cancelled, the sign
        // removed at once, and the filtered picker opens a tick later.
        assertTrue(server.editSign(steve, 2, "o").isCancelled());
        assertEquals(Material.AIR, sign.getType());
        server.tick(1);
        assertPickerFiltered("o");
    }

    @Test
    void signSearchLeftAsPromptShowsAllAndLeavesOtherSignsAlone() {
        openPickerOnSecondPage();
        click(4);
        // Leaving the prompt's first line unchanged searches with an empty filter, the full list.
        server.editSign(steve, 0, "Wpisz nazwe bloku");
        server.tick(1);
        assertPickerFiltered("");

        click(4);
        server.quit(steve);
        // Quitting while the sign is open removes it too.
        assertEquals(Material.AIR, world.getBlockAt(2, 64, 0).getType());
        steve = server.join("Steve", new Location(world, 0.5, 64, 0.5));
        Block own = world.getBlockAt(5, 64, 5);
        own.setType(Material.OAK_SIGN, false);
        steve.openSign((Sign) own.getState());
        // A sign the search did not place is edited normally.
        assertFalse(server.editSign(steve, 0, "hello").isCancelled());
        assertEquals("hello", ((Sign) own.getState()).getLine(0));
    }

    @Test
    void chatSearchWhereNoSignCanStand() {
        int[][] around = {{2, 0, 0}, {-2, 0, 0}, {0, 0, 2}, {0, 0, -2}, {2, 1, 0}, {-2, 1, 0}, {0, 1, 2}, {0, 1, -2}};
        // Stone fills the eight spots two blocks out along each axis at feet and head height; the
        // diamond block ten above Steve stays, and the chat prompt appears instead of a sign.
        for (int[] offset : around) world.getBlockAt(offset[0], 64 + offset[1], offset[2]).setType(Material.STONE, false);
        Block above = world.getBlockAt(0, 74, 0);
        above.setType(Material.DIAMOND_BLOCK, false);
        openPickerOnSecondPage();
        click(4);
        assertEquals(Material.DIAMOND_BLOCK, above.getType());
        assertEquals("§eWpisz nazwe bloku w czacie (lub §canuluj§e aby wrocic):", lastMessage());
        steve.chat("o");
        server.tick(1);
        // The search text is taken from chat without being shown; the next line goes out as usual.
        assertFalse(steve.messages.contains("<Steve> o"));
        assertPickerFiltered("o");
        steve.chat("hello");
        assertEquals("<Steve> hello", lastMessage());

        // Searching from y 400 also works through chat, and "anuluj" returns to the picker with no
        // filter.
        steve.teleport(new Location(world, 0.5, 400, 0.5));
        click(4);
        steve.chat("anuluj");
        server.tick(1);
        assertPickerFiltered("");

        click(4);
        server.quit(steve);
        steve = server.join("Steve", new Location(world, 0.5, 64, 0.5));
        // Quitting drops a pending chat search, so after rejoining "o" is ordinary chat.
        steve.chat("o");
        assertEquals("<Steve> o", lastMessage());
    }

    @Test
    void anvilSearchTakesTheTypedText() {
        openPickerOnSecondPage();
        new AnvilSearchGUI(plugin).open(steve, plugin.getHomeManager().getHome(steve, 1), 1, "stone");
        assertEquals("§eWyszukaj blok", title());
        assertEquals("stone", name(0));
        ItemStack typed = new ItemStack(Material.STONE);
        ItemMeta meta = typed.getItemMeta();
        meta.setDisplayName("o");
        typed.setItemMeta(meta);
        // The named item in result slot 2 carries the search text; taking it is cancelled and its
        // name becomes the filter.
        steve.getOpenInventory().getTopInventory().setItem(2, typed);
        assertTrue(click(2).isCancelled());
        assertPickerFiltered("o");

        // With null as start text, clicking slot 2 searches with an empty filter.
        new AnvilSearchGUI(plugin).open(steve, plugin.getHomeManager().getHome(steve, 1), 1, null);
        click(2);
        assertPickerFiltered("");
    }
}
