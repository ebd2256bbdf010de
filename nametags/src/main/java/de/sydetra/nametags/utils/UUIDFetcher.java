package de.sydetra.nametags.utils;

import de.sydetra.nametags.scoreboard.ScoreboardTeam;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Asks Mojang's profile API for the UUID of a player name. The system property nametags.mojang
 * sets another base address for it.
 */
public class UUIDFetcher {

    private static final Pattern ID = Pattern.compile("\"id\"\\s*:\\s*\"([0-9a-fA-F]{32})\"");

    /**
     * Returns null when the name is unknown (no content or not found) or the API can't be reached.
     */
    public static UUID getUUID(String name) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(System.getProperty("nametags.mojang",
                    "https://api.mojang.com/users/profiles/minecraft/") + name).openConnection();
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);
            if (con.getResponseCode() != 200) {
                return null;
            }
            try (Scanner body = new Scanner(con.getInputStream(), "UTF-8")) {
                Matcher m = ID.matcher(body.useDelimiter("\\A").next());
                return m.find() ? ScoreboardTeam.getUUIDFromString(m.group(1)) : null;
            }
        } catch (Exception ex) {
            System.err.println(ex);
        }
        return null;
    }
}
