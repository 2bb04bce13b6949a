package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for the server API: a command that a plug-in declares in plugin.yml. */
public class PluginCommand extends Command {
    private final JavaPlugin plugin;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(JavaPlugin plugin) { this.plugin = plugin; }

    public JavaPlugin getPlugin() { return plugin; }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    public boolean execute(CommandSender sender, String label, String[] args) {
        // With no executor set this gives false and runs nothing; the server API falls back to the
        // owning plug-in as executor and checks the command's permission first.
        return executor != null && executor.onCommand(sender, this, label, args);
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return completer == null ? List.of() : completer.onTabComplete(sender, this, alias, args);
    }
}
