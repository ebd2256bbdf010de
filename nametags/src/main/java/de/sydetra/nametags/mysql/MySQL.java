/*
 * Keeps one JDBC connection in a static field for the whole server. The five settings fields must
 * be filled before connect builds the URL from them, and Update and Query reuse the connection
 * until disconnect clears it.
 */
package de.sydetra.nametags.mysql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

/**
 * The one database connection that GroupManager and PlayerManager share, set up from config.yml.
 * SQL errors are printed, never thrown.
 */
public class MySQL {

    public static String host;
    public static int port;
    public static String database;
    public static String username;
    public static String password;

    private static Connection con;

    /**
     * A call while connected does nothing. A failed attempt leaves con null, so a later call tries
     * again.
     */
    public static void connect() {
        if (!isConnected()) {
            try {
                con = DriverManager.getConnection("jdbc:mysql://" + host + ":" + port + "/" + database, username, password);
                System.out.println("[NameTags] Connected to MySQL.");
            } catch (Exception ex) {
                System.err.println(ex);
            }
        }
    }

    public static void disconnect() {
        try {
            con.close();
            System.out.println("[NameTags] Disconnected from MySQL.");
        } catch (Exception ex) {
            System.err.println(ex);
        }
        // Cleared even when close failed, so isConnected reports false afterwards either way.
        con = null;
    }

    public static boolean isConnected() {
        return con != null;
    }

    public static void Update(String sql) {
        // Before any connection exists, createStatement throws here and the exception is only
        // printed.
        try (Statement st = con.createStatement()) {
            st.executeUpdate(sql);
        } catch (Exception ex) {
            System.err.println(ex);
        }
    }

    /**
     * The rows are read out before the statement is closed. Returns null on an error.
     */
    public static ResultSet Query(String sql) {
        try (Statement st = con.createStatement()) {
            CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
            rows.populate(st.executeQuery(sql));
            return rows;
        } catch (Exception ex) {
            System.err.println(ex);
        }
        return null;
    }
}
