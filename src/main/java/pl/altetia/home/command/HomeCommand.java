/*
 * Handles the home command: a player sender gets the homes screen through one HomeGUI built from
 * the plug-in, any other sender such as the console gets the only-players message, and tab
 * completion always offers nothing.
 */
package pl.altetia.home.command;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

import pl.altetia.home.HomePlugin;
import pl.altetia.home.gui.HomeGUI;

/**
 * HomeCommand - /home otwiera GUI "Twoje domki"
 */
public class HomeCommand implements CommandExecutor, TabCompleter {

    private final HomePlugin plugin;
    private final HomeGUI homeGUI;

    public HomeCommand(HomePlugin plugin) {
        this.plugin = plugin;
        // One HomeGUI is made here and reused for every call by every player.
        this.homeGUI = new HomeGUI(plugin);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.getMessage("only-players"));
            // Returning true even for a refused sender keeps Bukkit from also printing the
            // command's usage text.
            return true;
        }
        homeGUI.open((Player) sender);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Komenda nie przyjmuje argumentow
        return Collections.emptyList();
    }
}
