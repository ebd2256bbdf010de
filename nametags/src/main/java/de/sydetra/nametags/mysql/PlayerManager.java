/*
 * Keeps rows of a Players table keyed by the UUID text, each with a Name, Prefix and Suffix. Each
 * method builds escaped SQL literals and sends them through MySQL.Query or MySQL.Update. Each
 * method catches and prints its own exceptions, so it yields an empty or partial list, false or
 * null instead of throwing. addPlayer skips UUIDs already present, and removePlayer deletes only
 * after hasPlayer finds a row.
 */
package de.sydetra.nametags.mysql;

import java.sql.ResultSet;
import java.util.ArrayList;

public class PlayerManager {

    // Doubles backslashes and single quotes so values stay inside their SQL string literal
    private static String escape(String value) {
        // Null stays null, so concatenation writes the literal text null, as in UUID='null'.
        if (value == null) {
            return null;
        }
        // Example: a'b\c becomes a''b\\c, so the quote and backslash stay inside the literal.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    public static ArrayList<String> getPlayers() {

        ArrayList<String> output = new ArrayList<>();

        try {

            ResultSet rs = MySQL.Query("Select UUID FROM Players;");

            while (rs.next()) {
                // UUIDs already collected are skipped, so duplicate rows appear once, in
                // first-seen order.
                if (!output.contains(rs.getString(1))) {
                    output.add(rs.getString(1));
                }
            }

            return output;

        } catch (Exception ex) {
            // Only the message is printed here, while the other methods print the whole exception.
            System.err.println(ex.getMessage());
        }

        return output;
    }

    public static boolean hasPlayer(String uuid) {
        try {
            ResultSet rs = MySQL.Query("SELECT Name FROM Players WHERE UUID='" + escape(uuid) + "';");
            if (!rs.next()) {
                return false;
            } else {
                return true;
            }
        } catch (Exception err) {
            System.err.println(err);
        }
        return false;
    }

    public static void addPlayer(String uuid, String name, String prefix, String suffix) {

        try {
            // An existing UUID keeps its row unchanged; name, prefix and suffix are updated only
            // through setName, setPrefix and setSuffix.
            if (!hasPlayer(uuid)) {
                MySQL.Update("INSERT INTO Players (UUID, Name, Prefix, Suffix) "
                        + "values ('" + escape(uuid) + "', '" + escape(name) + "', '" + escape(prefix) + "', '" + escape(suffix) + "');");
            }
        } catch (Exception ex) {
            System.err.println(ex);
        }
    }

    public static void removePlayer(String uuid) {
        // The check is outside the try, but hasPlayer catches its own errors and then returns
        // false, so a failing lookup skips the DELETE.
        if (hasPlayer(uuid)) {
            try {
                MySQL.Update("DELETE FROM Players WHERE UUID='" + escape(uuid) + "';");
            } catch (Exception ex) {
                System.err.println(ex);
            }
        }
    }

    public static String getPrefix(String uuid) {
        try {
            // Null means no row, a failed query or a stored NULL, with no way to tell which.
            ResultSet rs = MySQL.Query("SELECT Prefix FROM Players WHERE UUID='" + escape(uuid) + "';");
            if (!rs.next()) {
                return null;
            } else {
                return rs.getString(1);
            }
        } catch (Exception ex) {
            System.err.println(ex);
        }

        return null;
    }

    public static String getSuffix(String uuid) {
        try {
            ResultSet rs = MySQL.Query("SELECT Suffix FROM Players WHERE UUID='" + escape(uuid) + "';");
            if (!rs.next()) {
                return null;
            } else {
                return rs.getString(1);
            }
        } catch (Exception ex) {
            System.err.println(ex);
        }

        return null;
    }

    public static String getName(String uuid) {

        try {
            // Returns the Name stored for the first matching row, or null as the other getters do.
            ResultSet rs = MySQL.Query("SELECT Name FROM Players WHERE UUID='" + escape(uuid) + "';");
            if (!rs.next()) {
                return null;
            } else {
                return rs.getString(1);
            }
        } catch (Exception ex) {
            System.err.println(ex);
        }

        return null;
    }

    public static void setPrefix(String uuid, String prefix) {
        try {
            // No existence check; an unknown UUID matches no rows and nothing changes.
            MySQL.Update("UPDATE Players SET Prefix='" + escape(prefix) + "' WHERE UUID='" + escape(uuid) + "';");
        } catch (Exception ex) {
            System.err.println(ex);
        }
    }

    public static void setSuffix(String uuid, String suffix) {
        try {
            MySQL.Update("UPDATE Players SET Suffix='" + escape(suffix) + "' WHERE UUID='" + escape(uuid) + "';");
        } catch (Exception ex) {
            System.err.println(ex);
        }
    }

    public static void setName(String uuid, String name) {
        try {
            // Changes only the stored Name; rows are still found by UUID, so a renamed player
            // keeps the same key.
            MySQL.Update("UPDATE Players SET Name='" + escape(name) + "' WHERE UUID='" + escape(uuid) + "';");
        } catch (Exception ex) {
            System.err.println(ex);
        }
    }
}
