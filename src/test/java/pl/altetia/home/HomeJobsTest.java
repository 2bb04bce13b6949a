/*
 * Plays the home features through as Steve, driving commands, clicks and ticks with the ServerTest
 * helpers and checking titles, items and messages. The assertions fix the layout: home N sits in
 * slot 18 + N of "Twoje domki", a lime bed when saved, a white bed when free and a red bed past
 * the player's limit, while slot 40 closes the home screen or goes back from the others.
 * Right-click opens a home's edit screen, where 21 opens the icon picker, 22 switches coordinates
 * and 23 asks before deleting.
 */
package pl.altetia.home;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.InventoryView;
import org.junit.jupiter.api.Test;

import pl.altetia.home.gui.IconPickerGUI;

class HomeJobsTest extends ServerTest {

    @Test
    void homeScreenOpensSlotsByPermission() {
        run("/home");
        assertEquals("Twoje domki", title());
        // With no homes.max permission the limit is two: homes 1 and 2 (slots 19, 20) are free and
        // home 3 is red.
        assertEquals(Material.WHITE_BED, item(20).getType());
        assertEquals(Material.RED_BED, item(21).getType());
        assertEquals(List.of(), server.tabComplete(steve, "/home "));

        // Of two limit permissions the larger counts: with homes.max.1 and homes.max.4, home 4 is
        // free and home 5 red.
        steve.addPermission("homes.max.1");
        steve.addPermission("homes.max.4");
        run("/home");
        assertEquals(Material.WHITE_BED, item(22).getType());
        assertEquals(Material.RED_BED, item(23).getType());

        click(40);
        assertNull(title());

        // The console gets the only-players text and no screen.
        server.dispatchCommand(server.getConsoleSender(), "/home");
        assertEquals(List.of("§cTa komenda jest tylko dla graczy!"), server.consoleMessages);
    }

    @Test
    void setHomeSavesPlaceAndKeepsItAcrossRestart() throws Exception {
        setHome(1);
        assertEquals("§aZapisano domek §eDomek #1§a!", lastMessage());
        assertEquals("Twoje domki", title());
        // Saving a free slot reopens the home screen with the new home as a lime bed.
        assertEquals(Material.LIME_BED, item(19).getType());

        // A red slot saves nothing and sends nothing; the only message is still the one from
        // saving.
        click(21);
        assertEquals(Material.RED_BED, item(21).getType());
        assertEquals(1, steve.messages.size());

        // After the plug-in is reloaded the home is read back from homes.db.
        reload();
        run("/home");
        assertEquals(Material.LIME_BED, item(19).getType());
    }

    @Test
    void newHomePastTheLimitIsRefused() {
        steve.addPermission("homes.max.3");
        setHome(1);
        setHome(3);
        // Joining again gives a new Player without the added permission, so the limit falls to two
        // while homes 1 and 3 still count, and a third home is refused.
        server.quit(steve);
        steve = server.join("Steve", new Location(world, 0.5, 64, 0.5));

        setHome(2);
        assertEquals("§cOsiagnieto limit domkow (§e2§c)!", lastMessage());
        assertEquals(Material.WHITE_BED, item(20).getType());
    }

    @Test
    void teleportCountsDownThenTeleports() {
        setHome(1);
        steve.teleport(new Location(world, 30.5, 70, 30.5));
        click(19);
        assertEquals("§fZostaniesz przeteleportowany za §a5s§f!", steve.actionBars.get(0));

        // The click already took one tick, so after 98 more, 99 in all, Steve is still at x 30 and
        // the fifth action bar, one per second from 5s, shows 1s; the 100th tick, five seconds at
        // 20 ticks each, moves him to the home at x 0.
        server.tick(98);
        assertEquals(30, steve.getLocation().getBlockX());
        assertEquals("§fZostaniesz przeteleportowany za §a1s§f!", steve.actionBars.get(4));
        server.tick(1);
        assertEquals(0, steve.getLocation().getBlockX());
        assertEquals("§aPrzeteleportowano do domku §eDomek #1§a!", lastMessage());
    }

    @Test
    void teleportRules() throws Exception {
        setHome(1);
        steve.teleport(new Location(world, 30.5, 70, 30.5));
        run("/home");
        click(19);
        // Moving one block during the countdown cancels it: the second action bar is the cancel
        // text and Steve stays at x 31.
        steve.teleport(new Location(world, 31.5, 70, 30.5));
        server.tick(200);
        assertEquals("§fTeleportacja §azostala§f anulowana!", steve.actionBars.get(1));
        assertEquals(31, steve.getLocation().getBlockX());

        // With teleport-delay 0 in config.yml the click teleports at once.
        reload("teleport-delay: 5", "teleport-delay: 0");
        run("/home");
        click(19);
        assertEquals(0, steve.getLocation().getBlockX());

        steve.teleport(new Location(server.createWorld("nether"), 5, 64, 5));
        setHome(2);
        // A home whose world is unloaded cannot be reached, so clicking it sends the not-found
        // message instead.
        server.unloadWorld("nether", false);
        run("/home");
        click(20);
        assertEquals("§cNie znaleziono domku lub jego swiata.", lastMessage());
    }

    @Test
    void editScreenSwitchesCoordinates() {
        setHome(1);
        click(19, ClickType.RIGHT);
        assertEquals("Domek #1", title());
        click(22);
        assertTrue(item(22).getItemMeta().getLore().get(0).endsWith("§atak"));

        click(40);
        assertEquals("Twoje domki", title());
        // The home's lore shows block coordinates: Steve saved it at 0.5, 64, 0.5, floored to 0,
        // 64, 0.
        assertEquals("§8» §7Domek znajduje sie na: §f0, 64, 0", item(19).getItemMeta().getLore().get(0));
    }

    @Test
    void deleteAsksThenDeletes() {
        setHome(1);
        click(19, ClickType.RIGHT);
        click(23);
        // On the confirm screen 24 and 40 both return to the edit screen and 20 deletes.
        assertEquals("§cUsun domek: §fDomek #1", title());
        click(24);
        assertEquals("Domek #1", title());
        click(23);
        click(40);
        assertEquals("Domek #1", title());

        click(23);
        click(20);
        assertEquals("§cUsunieto domek §eDomek #1§c.", lastMessage());
        assertEquals("Twoje domki", title());
        assertEquals(Material.WHITE_BED, item(19).getType());
    }

    @Test
    void iconPickerPagesAndSetsIcon() {
        List<Material> blocks = IconPickerGUI.getAllBlocks();
        assertTrue(blocks.contains(Material.STONE) && !blocks.contains(Material.LEGACY_STONE)
                && !blocks.contains(Material.TORCH) && !blocks.contains(Material.DIAMOND));
        setHome(1);
        click(19, ClickType.RIGHT);
        click(21);
        assertEquals("Wybierz ikone", title());
        assertNull(item(48));
        // The picker shows 28 icons a page from slot 10, giving three pages; page one has no
        // previous arrow in 48, and the next arrow in 50 names the page it leads to.
        assertEquals("§8» §7Strona §f2§7/§f3", item(50).getItemMeta().getLore().get(0));
        click(50);
        click(50);
        assertNull(item(50));
        // On page three 50 is empty and slot 10 holds entry 56 (2 × 28); one page back it holds
        // entry 28.
        assertEquals(blocks.get(56), item(10).getType());
        click(48);
        assertEquals(blocks.get(28), item(10).getType());
        assertEquals("§8» §7Strona §f1§7/§f3", item(48).getItemMeta().getLore().get(0));

        click(49);
        assertEquals("Domek #1", title());
        click(21);
        // Slot 11 is the second icon of page one, blocks.get(1); picking it sets the icon, returns
        // to the edit screen and names it with formatMaterialName.
        click(11);
        assertEquals("§aIkona domku §eDomek #1§a zmieniona na: §f" + IconPickerGUI.formatMaterialName(blocks.get(1)), lastMessage());
        assertEquals("Domek #1", title());
        run("/home");
        assertEquals(blocks.get(1), item(19).getType());
    }

    @Test
    void screensKeepTheirItems() {
        setHome(1);
        // -999 is a click outside the window; for it and for 30 and 60, the click and a drag must
        // be cancelled and the screen stay open.
        for (int slot : new int[] {-999, 30, 60}) {
            run("/home");
            InventoryView view = steve.getOpenInventory();
            assertTrue(click(slot).isCancelled());
            assertTrue(server.drag(steve).isCancelled());
            assertEquals(view, steve.getOpenInventory());
        }
        click(19, ClickType.RIGHT);
        assertTrue(click(60).isCancelled());
        click(21);
        assertTrue(click(70).isCancelled());
        assertEquals("Wybierz ikone", title());
        // None of these clicks sent a message; the only one is from saving.
        assertEquals(1, steve.messages.size());
    }
}
