/*
 * Sets up the plugin. onEnable stores the static instance, writes the default config and runs the
 * updater check. It then opens SQLite storage and builds the home manager and the sign search
 * handler, and only then registers the /home command and the two listeners. HomeManager is given
 * the storage that was already created and initialized. GUIListener later reaches the manager and
 * the sign handler through the getters, at click time. onDisable closes storage, and getMessage
 * turns the color codes in config.yml texts into section signs.
 */
package pl.altetia.home;

import org.bukkit.plugin.java.JavaPlugin;

import pl.altetia.home.command.HomeCommand;
import pl.altetia.home.gui.GUIListener;
import pl.altetia.home.gui.SignSearchHandler;
import pl.altetia.home.libs.updater.AltetiaUpdater;
import pl.altetia.home.manager.HomeManager;
import pl.altetia.home.storage.SQLiteStorage;

/**
 * AltetiaHome - Główna klasa pluginu
 */
public class HomePlugin extends JavaPlugin {

    /**
     * Set at the start of onEnable, so getInstance returns this object. It stays null until the
     * plugin is enabled.
     */
    private static HomePlugin instance;

    private SQLiteStorage storage;
    private HomeManager homeManager;
    private SignSearchHandler signSearchHandler;

    @Override
    public void onEnable() {
        instance = this;

        // Zapisz domyślny config
        saveDefaultConfig();

        // Auto-aktualizator
        AltetiaUpdater.checkAndDownload(this, "home");

        // Inicjalizacja SQLite
        storage = new SQLiteStorage(this);
        // Initialized before HomeManager is constructed, so the manager receives storage that is
        // already set up.
        storage.initialize();

        // Inicjalizacja menedżerów
        homeManager = new HomeManager(this, storage);
        signSearchHandler = new SignSearchHandler(this);

        // HomeCommand implementuje CommandExecutor i TabCompleter
        HomeCommand homeCommand = new HomeCommand(this);
        getCommand("home").setExecutor(homeCommand);
        getCommand("home").setTabCompleter(homeCommand);

        // Zarejestruj listenery
        getServer().getPluginManager().registerEvents(new GUIListener(this), this);
        // This is the same instance that getSignSearchHandler returns, so the object that
        // GUIListener calls openSearch on is also the one that receives the registered events.
        getServer().getPluginManager().registerEvents(signSearchHandler, this);

        getLogger().info("AltetiaHome wlaczony! (1.16 - 26.2)");
        getLogger().info("Wersja: " + getDescription().getVersion());
    }

    @Override
    public void onDisable() {
        // Guards against onEnable having stopped before storage was created.
        if (storage != null) {
            storage.close();
        }
        getLogger().info("AltetiaHome wylaczony.");
    }

    public static HomePlugin getInstance() {
        return instance;
    }

    public SQLiteStorage getStorage() {
        return storage;
    }

    public HomeManager getHomeManager() {
        return homeManager;
    }

    public SignSearchHandler getSignSearchHandler() {
        return signSearchHandler;
    }

    /**
     * Pobiera wiadomość z config.yml
     */
    public String getMessage(String key) {
        // When messages.<key> is absent, falls back to a red text naming the missing key. Every
        // '&' then becomes '§', so a configured '&aDone' is sent as '§aDone'.
        String msg = getConfig().getString("messages." + key, "&cBrak wiadomosci: " + key);
        return msg.replace("&", "§");
    }
}
