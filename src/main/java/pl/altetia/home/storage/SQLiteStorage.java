/*
 * Keeps homes in an SQLite file homes.db in the plug-in's data folder through one JDBC connection,
 * opened by initialize and released by close. Public methods pass SQL with ? placeholders to
 * query, which maps each row to a HomeModel, or to update; both bind their values through prepare.
 * initialize has to run before any other call. Every SQLException is rethrown as an unchecked
 * IllegalStateException naming the SQL.
 */
package pl.altetia.home.storage;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Material;

import pl.altetia.home.HomePlugin;
import pl.altetia.home.model.HomeModel;

/**
 * SQLiteStorage - domki w pliku homes.db (jeden wiersz na gracza i slot).
 */
public class SQLiteStorage {

    private final HomePlugin plugin;
    /**
     * Null until initialize succeeds; after close, every statement fails and comes back as an
     * IllegalStateException.
     */
    private Connection connection;

    public SQLiteStorage(HomePlugin plugin) {
        this.plugin = plugin;
    }

    public void initialize() {
        // Creates the data folder on first start, since SQLite cannot create its file in a missing
        // folder; the result is ignored because the folder may already exist.
        plugin.getDataFolder().mkdirs();
        File file = new File(plugin.getDataFolder(), "homes.db");
        try {
            connection = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
            // The primary key on (owner, slot) allows one row per player and slot, which lets
            // saveHome's INSERT OR REPLACE overwrite a home instead of adding a second; IF NOT
            // EXISTS keeps old rows across restarts.
            update("CREATE TABLE IF NOT EXISTS homes (owner TEXT NOT NULL, slot INTEGER NOT NULL, "
                    + "name TEXT NOT NULL, world TEXT NOT NULL, x REAL, y REAL, z REAL, yaw REAL, pitch REAL, "
                    + "icon TEXT NOT NULL, show_coords INTEGER NOT NULL, PRIMARY KEY (owner, slot))");
        } catch (SQLException e) {
            throw new IllegalStateException("Nie mozna otworzyc bazy " + file, e);
        }
    }

    public void close() {
        try {
            // The null check covers close without a successful initialize; a failure is only
            // logged so disabling can go on.
            if (connection != null) connection.close();
        } catch (SQLException e) {
            plugin.getLogger().warning("Blad zamykania bazy: " + e.getMessage());
        }
    }

    public int countHomes(UUID owner) {
        // Counts by loading and mapping every home of the owner, so it costs as much as getHomes.
        return getHomes(owner).size();
    }

    public List<HomeModel> getHomes(UUID owner) {
        // Ordered by slot, so homes in slots 3 and 1 come back as 1, 3 whatever order they were
        // saved in.
        return query("SELECT * FROM homes WHERE owner = ? ORDER BY slot", owner.toString());
    }

    public HomeModel getHome(UUID owner, int slot) {
        List<HomeModel> homes = query("SELECT * FROM homes WHERE owner = ? AND slot = ?", owner.toString(), slot);
        // The primary key allows at most one match, so the list has zero or one entry; null means
        // the slot is empty.
        return homes.isEmpty() ? null : homes.get(0);
    }

    /**
     * Zapisuje nowy lub zmieniony domek.
     */
    public void saveHome(HomeModel home) {
        // VALUES has no column list, so the eleven values must follow the column order of the
        // CREATE TABLE; the icon is stored as its enum name and showCoords as 1 or 0.
        update("INSERT OR REPLACE INTO homes VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                home.getOwnerUUID().toString(), home.getSlot(), home.getName(), home.getWorldName(),
                home.getX(), home.getY(), home.getZ(), home.getYaw(), home.getPitch(),
                home.getIcon().name(), home.isShowCoords() ? 1 : 0);
    }

    public void deleteHome(UUID owner, int slot) {
        update("DELETE FROM homes WHERE owner = ? AND slot = ?", owner.toString(), slot);
    }

    private List<HomeModel> query(String sql, Object... params) {
        // try-with-resources closes the ResultSet and then the statement, also when mapping a row
        // throws.
        try (PreparedStatement statement = prepare(sql, params); ResultSet rs = statement.executeQuery()) {
            List<HomeModel> homes = new ArrayList<>();
            while (rs.next()) {
                // Reverses saveHome's encoding: any show_coords but 0 is true, and
                // Material.valueOf throws IllegalArgumentException for a stored name the running
                // server has no Material for, which ends the whole query.
                homes.add(new HomeModel(UUID.fromString(rs.getString("owner")), rs.getInt("slot"),
                        rs.getString("name"), rs.getString("world"),
                        rs.getDouble("x"), rs.getDouble("y"), rs.getDouble("z"),
                        rs.getFloat("yaw"), rs.getFloat("pitch"),
                        Material.valueOf(rs.getString("icon")), rs.getInt("show_coords") != 0));
            }
            return homes;
        } catch (SQLException e) {
            throw new IllegalStateException("Blad bazy: " + sql, e);
        }
    }

    private void update(String sql, Object... params) {
        try (PreparedStatement statement = prepare(sql, params)) {
            statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException("Blad bazy: " + sql, e);
        }
    }

    private PreparedStatement prepare(String sql, Object... params) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            // JDBC parameters count from 1, so params[0] fills the first ?; setObject picks the
            // SQL type from each value, such as a String UUID or an Integer slot.
            statement.setObject(i + 1, params[i]);
        }
        return statement;
    }
}
