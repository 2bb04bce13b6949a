package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

/** Stand-in for the server API: the base of a plug-in, set up by the {@link Server} that loads it. */
public abstract class JavaPlugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private File file;
    private FileConfiguration config;
    private Logger logger;

    /** Called by the server that loads the plug-in, before onEnable. */
    public final void init(Server server, PluginDescriptionFile description, File dataFolder, File file) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.file = file;
        logger = Logger.getLogger(description.getName());
        if (logger.getHandlers().length == 0) {
            logger.setUseParentHandlers(false);
            logger.addHandler(new StreamHandler(System.out, new Formatter() {
                @Override
                public String format(LogRecord record) {
                    return "[" + record.getLoggerName() + "] " + record.getLevel() + ": " + formatMessage(record) + "\n";
                }
            }) {
                @Override
                public synchronized void publish(LogRecord record) {
                    super.publish(record);
                    flush();
                }
            });
        }
    }

    public void onEnable() {}

    public void onDisable() {}

    public Server getServer() { return server; }

    public Logger getLogger() { return logger; }

    public PluginDescriptionFile getDescription() { return description; }

    public String getName() { return description.getName(); }

    public File getDataFolder() { return dataFolder; }

    /** The plug-in's jar in the plugins folder. */
    protected File getFile() { return file; }

    /** Copies config.yml from the plug-in's resources unless the data folder holds one. */
    public void saveDefaultConfig() {
        File target = new File(dataFolder, "config.yml");
        if (target.exists()) return;
        // A missing config.yml resource leaves in null, which fails inside Files.copy; Bukkit's
        // saveResource throws IllegalArgumentException for it.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            dataFolder.mkdirs();
            Files.copy(in, target.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) config = new FileConfiguration(new File(dataFolder, "config.yml"));
        return config;
    }

    /** A command that plugin.yml declares, or null. */
    public PluginCommand getCommand(String name) {
        PluginCommand command = server.getPluginCommand(name);
        return command != null && command.getPlugin() == this ? command : null;
    }
}
