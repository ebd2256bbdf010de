/*
 * Reads and writes rows of a Groups table keyed by the Name column, each holding a Permission,
 * Prefix and Suffix. Each method builds SQL text with escaped string literals and hands it to
 * MySQL.Query or MySQL.Update. Every method catches its own exceptions and prints them, so callers
 * get an empty or partial list, false or null instead of an error. addGroup and removeGroup call
 * hasGroup first, so each runs two statements.
 */
package de.sydetra.nametags.mysql;

import java.sql.ResultSet;
import java.util.ArrayList;

public class GroupManager {

    // Doubles backslashes and single quotes so values stay inside their SQL string literal
    private static String escape(String value) {
        // Null passes through unchanged, so a caller's concatenation writes the text null between
        // the quotes, as in Name='null'.
        if (value == null) {
            return null;
        }
        // Example: O'Brien\x becomes O''Brien\\x, which SQL reads back as the original value
        // inside '...'.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    public static ArrayList<String> getGroups() {

        ArrayList<String> output = new ArrayList<>();

        try {

            ResultSet rs = MySQL.Query("SELECT Name FROM Groups;");
            // Each row adds its Name in result order; duplicate names would be kept.
            while (rs.next()) {
                output.add(rs.getString(1));
            }

            return output;

        } catch (Exception ex) {
            // On failure the list holds whatever rows were read before the error.
            System.err.println(ex);
        }

        return output;

    }

    public static void removeGroup(String group) {
        try {

            // The DELETE runs only when a row exists; a failing hasGroup query counts as absent,
            // so nothing is deleted.
            if (hasGroup(group)) {
                MySQL.Update("DELETE FROM Groups WHERE Name='" + escape(group) + "';");
            }
        } catch (Exception ex) {
            System.err.print(ex);
        }
    }

    public static boolean hasGroup(String group) {

        try {
            // Only whether a row exists matters; the selected Permission value is never read.
            ResultSet rs = MySQL.Query("SELECT Permission FROM Groups WHERE Name='" + escape(group) + "';");
            if (!rs.next()) {
                return false;
            } else {
                return true;
            }
        } catch (Exception ex) {
            System.err.println(ex);
        }

        return false;
    }

    public static void addGroup(String group, String perm, String prefix, String suffix) {

        // An existing group is left as it is, so its permission, prefix and suffix are not
        // overwritten here; the setters change those.
        if (!hasGroup(group)) {
            try {
                MySQL.Update("INSERT INTO Groups (Name, Permission, Prefix, Suffix) "
                        + "values ('" + escape(group) + "', '" + escape(perm) + "', '" + escape(prefix) + "', '" + escape(suffix) + "');");
            } catch (Exception ex) {
                System.err.println(ex);
            }
        }
    }

    public static String getPermission(String group) {
        try {
            // Returns the first matching row's value. Null comes back when no row matches, when
            // the query fails, or when the column holds SQL NULL, and callers cannot tell these
            // cases apart.
            ResultSet rs = MySQL.Query("SELECT Permission FROM Groups WHERE Name='" + escape(group) + "';");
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

    public static String getPrefix(String group) {
        try {
            ResultSet rs = MySQL.Query("SELECT Prefix FROM Groups WHERE Name='" + escape(group) + "';");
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

    public static String getSuffix(String group) {
        try {
            ResultSet rs = MySQL.Query("SELECT Suffix FROM Groups WHERE Name='" + escape(group) + "';");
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

    public static void setPermission(String group, String perm) {
        try {
            // There is no existence check; for an unknown group the UPDATE matches no rows and
            // nothing changes.
            MySQL.Update("UPDATE Groups SET Permission='" + escape(perm) + "' WHERE Name='" + escape(group) + "';");
        } catch (Exception ex) {
            System.err.print(ex);
        }
    }

    public static void setPrefix(String group, String prefix) {
        try {
            MySQL.Update("UPDATE Groups SET Prefix='" + escape(prefix) + "' WHERE Name='" + escape(group) + "';");
        } catch (Exception ex) {
            System.err.print(ex);
        }
    }

    public static void setSuffix(String group, String suffix) {
        try {
            MySQL.Update("UPDATE Groups SET Suffix='" + escape(suffix) + "' WHERE Name='" + escape(group) + "';");
        } catch (Exception ex) {
            System.err.print(ex);
        }
    }
}
