package example;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The example server: the host's part around the server stand-in. It loads the plug-in with
 * plugins/ in the working directory, puts the player Steve in world "world", then takes one action
 * a line from standard input, lets a tick pass, and prints what the player sees.
 */
public final class ExampleServer {
    private static InventoryView shownView;
    private static Sign shownSign;

    private ExampleServer() {}

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("plugins"));
        Player steve = server.join("Steve", new Location(server.createWorld("world"), 0.5, 64, 0.5));
        JavaPlugin plugin = server.loadPlugin();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            String[] words = line.trim().split(" ");
            String rest = line.trim().substring(words[0].length()).trim();
            switch (words[0]) {
                case "console" -> server.dispatchCommand(server.getConsoleSender(), rest);
                case "tab" -> System.out.println("[tab] " + server.tabComplete(steve, rest));
                case "click" -> report("click", server.click(steve, Integer.parseInt(words[1]),
                        ClickType.valueOf(words.length > 2 ? words[2] : "LEFT")));
                case "drag" -> report("drag", server.drag(steve));
                case "close" -> steve.closeInventory();
                case "chat" -> steve.chat(rest);
                case "sign" -> report("sign", server.editSign(steve, Integer.parseInt(words[1]) - 1,
                        rest.substring(words[1].length()).trim()));
                case "move" -> steve.teleport(new Location(steve.getLocation().getWorld(), Double.parseDouble(words[1]),
                        Double.parseDouble(words[2]), Double.parseDouble(words[3])));
                case "perm" -> steve.addPermission(rest);
                case "wait" -> server.tick(20 * Integer.parseInt(words[1]));
                default -> {
                    if (line.startsWith("/")) server.dispatchCommand(steve, line.trim());
                    else if (!line.isBlank()) System.out.println("[?] unknown line: " + line);
                }
            }
            server.tick(1);
            show(server, steve);
        }
        server.quit(steve);
        server.disablePlugin(plugin);
        show(server, steve);
    }

    private static void report(String action, Event event) {
        System.out.println(event == null ? "[" + action + "] nothing open"
                : "[" + action + "] " + (event.isCancelled() ? "cancelled" : "not cancelled"));
    }

    /** Prints what is new: chat, action bar, console, the screen and the sign editor when they change. */
    private static void show(Server server, Player steve) {
        print("[action bar] ", steve.actionBars);
        print("[chat] ", steve.messages);
        print("[console] ", server.consoleMessages);
        InventoryView view = steve.getOpenInventory();
        if (view != shownView) {
            shownView = view;
            System.out.println(view == null ? "[screen] closed" : "[screen] " + view.getTitle());
            Inventory top = view == null ? null : view.getTopInventory();
            for (int slot = 0; top != null && slot < top.getSize(); slot++) {
                ItemStack item = top.getItem(slot);
                if (item == null) continue;
                System.out.println("  " + slot + ": " + item.getType()
                        + (item.getItemMeta() == null ? "" : " \"" + item.getItemMeta().getDisplayName() + "\""
                        + (item.getItemMeta().getLore() == null ? "" : " " + item.getItemMeta().getLore())));
            }
        }
        Sign sign = steve.getOpenSign();
        if (sign != shownSign) {
            shownSign = sign;
            if (sign != null) System.out.println("[sign editor] " + List.of(sign.getLines()));
        }
    }

    private static void print(String prefix, List<String> lines) {
        lines.forEach(line -> System.out.println(prefix + line));
        lines.clear();
    }
}
