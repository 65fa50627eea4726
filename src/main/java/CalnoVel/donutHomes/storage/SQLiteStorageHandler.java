/*
 * Stores homes in a SQLite table keyed by owner and name, through one JDBC connection that init
 * opens and close closes; init must run before anything else. Writes go through update and reads
 * through query, which turns each row into a Home. Both use prepare to bind parameters in order,
 * and both log SQL errors instead of throwing them. getAllHomes, getAllPlayersWithHomes and
 * getTotalHomeCount are built in Java from reads of the whole table.
 */
package CalnoVel.donutHomes.storage;

import CalnoVel.donutHomes.DonutHomes;
import CalnoVel.donutHomes.models.Home;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps every home in homes.db in the data folder, one row per owner and name. The SQLite driver
 * comes with the server.
 */
public class SQLiteStorageHandler implements IStorageHandler {

    private final DonutHomes plugin;
    /**
     * Opened by init and shared by every statement until close.
     */
    private Connection connection;

    public SQLiteStorageHandler(DonutHomes plugin) {
        this.plugin = plugin;
    }

    @Override
    public void init() {
        try {
            // mkdirs lets the first start work when no data folder exists yet; SQLite creates
            // homes.db if it is missing.
            plugin.getDataFolder().mkdirs();
            File file = new File(plugin.getDataFolder(), "homes.db");
            connection = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
            try (Statement statement = connection.createStatement()) {
                // The (owner, name) primary key allows at most one row per owner and name; owner
                // holds the UUID as text.
                statement.executeUpdate("CREATE TABLE IF NOT EXISTS homes ("
                        + "owner TEXT NOT NULL, name TEXT NOT NULL, world TEXT NOT NULL, "
                        + "x REAL, y REAL, z REAL, yaw REAL, pitch REAL, "
                        + "created_at INTEGER, home_order INTEGER, PRIMARY KEY (owner, name))");
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Could not open homes.db: " + e.getMessage());
        }
    }

    /**
     * Binds params to placeholders 1..n in the order given, so their count and order must match
     * the question marks. The caller closes the returned statement.
     */
    private PreparedStatement prepare(String sql, Object... params) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            statement.setObject(i + 1, params[i]);
        }
        return statement;
    }

    /**
     * try-with-resources closes the statement even when execution fails; the error is only logged.
     */
    private void update(String sql, Object... params) {
        try (PreparedStatement statement = prepare(sql, params)) {
            statement.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().severe("SQLite error: " + e.getMessage());
        }
    }

    /**
     * Runs a query for homes; a failed query is logged and gives an empty list.
     */
    private List<Home> query(String sql, Object... params) {
        List<Home> homes = new ArrayList<>();
        // The statement and the ResultSet are both closed on exit. Rows are built with the
        // stored-fields constructor, so createdAt keeps its saved value.
        try (PreparedStatement statement = prepare(sql, params); ResultSet rs = statement.executeQuery()) {
            while (rs.next()) {
                homes.add(new Home(rs.getString("name"), UUID.fromString(rs.getString("owner")),
                        rs.getString("world"), rs.getDouble("x"), rs.getDouble("y"), rs.getDouble("z"),
                        rs.getFloat("yaw"), rs.getFloat("pitch"), rs.getLong("created_at"),
                        rs.getInt("home_order")));
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("SQLite error: " + e.getMessage());
        }
        return homes;
    }

    @Override
    public void saveHome(Home home) {
        // INSERT OR REPLACE adds a row for a new owner and name. For an existing pair it
        // overwrites every column, created_at and home_order included, with the given Home's
        // values.
        update("INSERT OR REPLACE INTO homes (owner, name, world, x, y, z, yaw, pitch, created_at, home_order) "
                        + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                home.getOwnerUUID().toString(), home.getName(), home.getWorldName(),
                home.getX(), home.getY(), home.getZ(), home.getYaw(), home.getPitch(),
                home.getCreatedAt(), home.getOrder());
    }

    @Override
    public void deleteHome(UUID playerId, String name) {
        // Deleting a home that does not exist affects no rows and is not treated as an error.
        update("DELETE FROM homes WHERE owner = ? AND name = ?", playerId.toString(), name);
    }

    @Override
    public void deleteAllHomes(UUID playerId) {
        update("DELETE FROM homes WHERE owner = ?", playerId.toString());
    }

    @Override
    public Home getHome(UUID playerId, String name) {
        List<Home> homes = query("SELECT * FROM homes WHERE owner = ? AND name = ?", playerId.toString(), name);
        // The primary key allows at most one match. An empty list, which is also what a failed
        // query gives, becomes null.
        return homes.isEmpty() ? null : homes.get(0);
    }

    @Override
    public List<Home> getHomes(UUID playerId) {
        // Homes are sorted by home_order, ascending.
        return query("SELECT * FROM homes WHERE owner = ? ORDER BY home_order", playerId.toString());
    }

    @Override
    public Map<UUID, List<Home>> getAllHomes() {
        Map<UUID, List<Home>> all = new LinkedHashMap<>();
        // Rows are ordered by owner and then home_order, so the LinkedHashMap keeps owners in text
        // order and each list sorted. For example, rows (B,2), (A,1), (B,1) give {A:[1], B:[1,2]}.
        for (Home home : query("SELECT * FROM homes ORDER BY owner, home_order")) {
            all.computeIfAbsent(home.getOwnerUUID(), k -> new ArrayList<>()).add(home);
        }
        return all;
    }

    @Override
    public List<UUID> getAllPlayersWithHomes() {
        // Owners appear only if they have at least one row, because the map is built from rows.
        return new ArrayList<>(getAllHomes().keySet());
    }

    @Override
    public int getTotalHomeCount() {
        // Counts by loading every row as a Home.
        return query("SELECT * FROM homes").size();
    }

    @Override
    public void close() {
        try {
            // The null check covers the case where init never opened a connection.
            if (connection != null) connection.close();
        } catch (SQLException e) {
            plugin.getLogger().severe("Could not close homes.db: " + e.getMessage());
        }
    }
}
