/*
 * Each test gets empty tables and its own connection to the test database, then starts the server
 * with a config.yml that turns MySQL on. It runs nametags commands and compares the Groups or
 * Players rows with what clients are shown. The plugin and the test use separate connections to
 * the same database, so each row check sees what the plugin wrote.
 */
package de.sydetra.nametags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The group and player commands with MySQL.Enabled true, against the MariaDB that .ci/run sets up. */
public class MySqlStorageTest {

    /**
     * The UUID the Players table must hold for Alex, both when inserted directly and when written
     * by addplayer.
     */
    private static final String ALEX = "36532b5e-c442-3dbb-a24c-c7e55d0f979a";

    private StandInServer server;
    private Connection db;

    @Before
    public void start() throws Exception {
        db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/nametags_test", "nametags", "nametags");
        // Dropping first lets the CREATE TABLE IF NOT EXISTS run at start make new, empty tables.
        db.createStatement().execute("DROP TABLE IF EXISTS Groups, Players");
        server = new StandInServer();
        Files.write(server.file("config.yml").toPath(), ("MySQL:\n  Enabled: true\n  Host: 127.0.0.1\n  Port: 3306\n"
                + "  Database: nametags_test\n  User: nametags\n  Password: nametags\n").getBytes(StandardCharsets.UTF_8));
        server.start();
    }

    @After
    public void close() throws Exception {
        server.close();
        db.close();
    }

    /** The rows of a query, a line each, the columns split by "|". */
    private String rows(String sql) throws Exception {
        StringBuilder rows = new StringBuilder();
        ResultSet rs = db.createStatement().executeQuery(sql);
        while (rs.next()) {
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                // A SQL NULL column is appended as the text null. For example, the row Mod,
                // nametags.group.mod, "&2[Mod] ", "" gives "Mod|nametags.group.mod|&2[Mod] |".
                rows.append(i > 1 ? "|" : "").append(rs.getString(i));
            }
            rows.append('\n');
        }
        return rows.toString();
    }

    @Test
    public void startCreatesTheTablesAndAStoredPlayerGetsItsTagOnJoin() throws Exception {
        // Only the two tables the plugin created at start exist, so they were recreated after the
        // drop.
        assertEquals("Groups\nPlayers\n", rows("SHOW TABLES"));
        PreparedStatement insert = db.prepareStatement("INSERT INTO Players (UUID, Name, Prefix, Suffix) VALUES (?, ?, ?, ?)");
        insert.setString(1, ALEX);
        insert.setString(2, "Alex");
        // Inserted straight into the table without any command, so the tag seen on join can only
        // come from reading the Players table.
        insert.setString(3, "&d");
        insert.setString(4, "");
        insert.executeUpdate();
        assertTrue(server.join("Alex").contains("team Alex create: prefix \"§d\" suffix \"\" members [Alex]"));
    }

    @Test
    public void groupCommandsChangeTheGroupsTable() throws Exception {
        String groups = "SELECT Name, Permission, Prefix, Suffix FROM Groups";
        server.expect("nametags addgroup Mod nametags.group.mod &2[Mod]_ _", "You success added the Group Mod.");
        assertEquals("Mod|nametags.group.mod|&2[Mod] |\n", rows(groups));
        assertTrue(server.join("Alex nametags.group.mod").contains("team Mod create: prefix \"§2[Mod] \" suffix \"\" members [Alex]"));
        // The apostrophe in O'Neil must come through unchanged into both the table and the team
        // prefix.
        server.expect("nametags editgroup Mod nametags.group.mod &a[O'Neil]_", "team Mod create: prefix \"§a[O'Neil] \" suffix \"\" members [Alex]");
        assertEquals("Mod|nametags.group.mod|&a[O'Neil] |\n", rows(groups));
        server.expect("nametags groupinfo Mod", "Prefix: §a[O'Neil] \n");
        // After reload, the team is rebuilt with the edited prefix read back from the table.
        server.expect("nametags reload", "team Mod create: prefix \"§a[O'Neil] \" suffix \"\" members [Alex]");
        // Once the group is removed, its team must not be created again and its row must be gone.
        assertFalse(server.expect("nametags removegroup Mod", "You success removed the Group Mod.").contains("team Mod create"));
        assertEquals("", rows(groups));
    }

    @Test
    public void playerCommandsChangeThePlayersTable() throws Exception {
        String players = "SELECT UUID, Name, Prefix, Suffix FROM Players";
        server.run("nametags addgroup Mod nametags.group.mod &2[Mod]_ _");
        server.join("Alex nametags.group.mod");
        server.expect("nametags addplayer Alex &b[VIP]_ _", "team Alex create: prefix \"§b[VIP] \" suffix \"\" members [Alex]");
        assertEquals(ALEX + "|Alex|&b[VIP] |\n", rows(players));
        server.expect("nametags editplayer Alex &c[O'Neil]_ *", "team Alex create: prefix \"§c[O'Neil] \" suffix \"*\" members [Alex]");
        assertEquals(ALEX + "|Alex|&c[O'Neil] |*\n", rows(players));
        // Dropping Alex's own tag brings back the prefix of the Mod group, which he holds by
        // permission.
        server.expect("nametags removeplayer Alex", "team Mod create: prefix \"§2[Mod] \" suffix \"\" members [Alex]");
        assertEquals("", rows(players));
        // Stopping with MySQL enabled closes the plugin's connection.
        assertTrue(server.stop().contains("Disconnected from MySQL."));
    }
}
