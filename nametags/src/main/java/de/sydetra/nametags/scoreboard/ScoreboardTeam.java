/*
 * Wraps a server-internal scoreboard team, reached entirely through reflection, and keeps clients
 * in step by sending team packets to online players. One scoreboard object is created by the first
 * constructor call and shared by all instances. The static teams map indexes each wrapper by the
 * name it was created with. Each change goes to the shared scoreboard first and then out as a
 * PacketPlayOutScoreboardTeam whose integer argument differs by operation: 0 in sendPlayer, 1 in
 * remove, 2 in update, 3 when adding members and 4 when removing them. Class names come from the
 * running server's package, so the code depends on those internal names and signatures.
 */
package de.sydetra.nametags.scoreboard;

import de.sydetra.nametags.NameTags;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.Validate;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

public class ScoreboardTeam implements Listener {

    /**
     * Shared by every instance; membership checks compare against teams created on this one
     * object.
     */
    public static Object scoreboard = null;
    private Object team;
    /**
     * Keyed by the constructor's name; addMember walks it to pull a player out of other teams, and
     * remove deletes the entry by getName().
     */
    public static HashMap<String, ScoreboardTeam> teams = new HashMap<String, ScoreboardTeam>();

    public ScoreboardTeam(String name) throws Exception {
        // Builds the scoreboard only once, from the class Scoreboard in the package returned by
        // getPackageName.
        if (scoreboard == null) {
            scoreboard = Class.forName(getPackageName() + ".Scoreboard").getConstructor().newInstance();
        }

        Validate.notNull(name, "name cannot be null");
        // name.getClass() is String, so this looks up createTeam(String).
        this.team = getMethod(scoreboard.getClass(), "createTeam", name.getClass()).invoke(scoreboard, name);
        // If createTeam succeeds for a name used before, the new wrapper replaces the earlier map
        // entry.
        teams.put(name, this);
        Bukkit.getPluginManager().registerEvents(this, NameTags.getInstance());
    }

    public String getName() throws Exception {
        return (String) getMethod(this.team.getClass(), "getName").invoke(this.team);
    }

    public boolean getCanSeeFriendlyInvisibles() throws Exception {
        return (Boolean) this.team.getClass().getMethod("canSeeFriendlyInvisibles").invoke(this.team);
    }

    public String getDisplayName() throws Exception {
        return (String) this.team.getClass().getMethod("getDisplayName").invoke(this.team);
    }

    public String getPrefix() throws Exception {
        return (String) this.team.getClass().getMethod("getPrefix").invoke(this.team);
    }

    public String getSuffix() throws Exception {
        return (String) this.team.getClass().getMethod("getSuffix").invoke(this.team);
    }

    public void setCanSeeFriendlyInvisibles(boolean b) throws Exception {
        getMethod(this.team.getClass(), "setCanSeeFriendlyInvisibles", Boolean.TYPE).invoke(this.team, b);
        // Every setter sends the whole team with code 2 to all online players right after changing
        // it, one packet per player per call.
        update();
    }

    public void setDisplayName(String name) throws Exception {
        this.team.getClass().getMethod("setDisplayName", String.class).invoke(this.team, name);
        update();
    }

    public void setPrefix(String prefix) throws Exception {
        // prefix.getClass() throws NullPointerException for a null prefix before anything changes,
        // whereas setDisplayName looks up String.class directly.
        getMethod(this.team.getClass(), "setPrefix", prefix.getClass()).invoke(this.team, prefix);
        update();
    }

    public void setSuffix(String suffix) throws Exception {
        getMethod(this.team.getClass(), "setSuffix", suffix.getClass()).invoke(this.team, suffix);
        update();
    }

    public void addMember(String playerName) throws Exception {
        // Uses the online player's name as Bukkit.getPlayer reports it, so the stored entry
        // matches that name; names of offline players pass through as given.
        if (Bukkit.getPlayer(playerName) != null) {
            playerName = Bukkit.getPlayer(playerName).getName();
        }
        // Already in this team: nothing is changed or sent.
        if (hasPlayer(playerName)) {
            return;
        }

        // Any other registered team holding the name loses it first, and each such team sends its
        // own code 4 packet.
        for (ScoreboardTeam s : teams.values()) {
            if (s.hasPlayer(playerName)) {
                s.removeMember(playerName);
            }
        }
        // The scoreboard is given this team's name from getName() rather than the team object.
        getMethod(scoreboard.getClass(), "addPlayerToTeam", playerName.getClass(), getName().getClass()).invoke(scoreboard, playerName, getName());
        List<String> list = Arrays.asList(playerName);
        // Code 3 carries only the added name, in a one-element list.
        sendToAll("PacketPlayOutScoreboardTeam", new Class<?>[]{this.team.getClass(), Collection.class, Integer.TYPE}, this.team, list, 3);
    }

    public void addMember(Player p) throws Exception {
        String playerName = p.getName();
        if (Bukkit.getPlayer(playerName) != null) {
            playerName = Bukkit.getPlayer(playerName).getName();
        }
        if (hasPlayer(playerName)) {
            return;
        }

        for (ScoreboardTeam s : teams.values()) {
            if (s.hasPlayer(playerName)) {
                s.removeMember(playerName);
            }
        }
        getMethod(scoreboard.getClass(), "addPlayerToTeam", playerName.getClass(), getName().getClass()).invoke(scoreboard, playerName, getName());
        List<String> list = Arrays.asList(playerName);
        sendToAll("PacketPlayOutScoreboardTeam", new Class<?>[]{this.team.getClass(), Collection.class, Integer.TYPE}, this.team, list, 3);
    }

    public void removeMember(String playerName) throws Exception {
        // Does nothing unless this exact team object is the player's current team.
        if (!hasPlayer(playerName)) {
            return;
        }
        getMethod(scoreboard.getClass(), "removePlayerFromTeam", playerName.getClass(), this.team.getClass()).invoke(scoreboard, playerName, this.team);
        List<String> list = Arrays.asList(playerName);
        // Code 4 tells all clients to drop just this name from the team.
        sendToAll("PacketPlayOutScoreboardTeam", new Class<?>[]{this.team.getClass(), Collection.class, Integer.TYPE}, this.team, list, 4);
    }

    public void removeMember(Player p) throws Exception {
        String playerName = p.getName();

        if (!hasPlayer(playerName)) {
            return;
        }
        getMethod(scoreboard.getClass(), "removePlayerFromTeam", playerName.getClass(), this.team.getClass()).invoke(scoreboard, playerName, this.team);
        List<String> list = Arrays.asList(playerName);
        sendToAll("PacketPlayOutScoreboardTeam", new Class<?>[]{this.team.getClass(), Collection.class, Integer.TYPE}, this.team, list, 4);
    }

    public boolean hasPlayer(String playerName) throws Exception {
        // True only when the scoreboard's team for this name is the very object wrapped here,
        // compared by identity; the lookup runs twice.
        if ((getMethod(scoreboard.getClass(), "getPlayerTeam", playerName.getClass()).invoke(scoreboard, playerName) != null)
                && (getMethod(scoreboard.getClass(), "getPlayerTeam", playerName.getClass()).invoke(scoreboard, playerName) == this.team)) {
            return true;
        }
        return false;
    }

    public boolean hasPlayer(Player p) throws Exception {
        String playerName = p.getName();

        if ((getMethod(scoreboard.getClass(), "getPlayerTeam", playerName.getClass()).invoke(scoreboard, playerName) != null)
                && (getMethod(scoreboard.getClass(), "getPlayerTeam", playerName.getClass()).invoke(scoreboard, playerName) == this.team)) {
            return true;
        }
        return false;
    }

    public void update() {
        sendToAll("PacketPlayOutScoreboardTeam", new Class<?>[]{this.team.getClass(), Integer.TYPE}, this.team, 2);
    }

    public static void sendToAll(String packetName, Class<?>[] parameterclass, Object... parameters) {
        // Errors are caught per player, so one failing connection does not stop the rest.
        for (Player pl : Bukkit.getOnlinePlayers()) {
            try {
                sendPacket(getNMSPlayer(pl), packetName, parameterclass, parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void sendPlayer(Player p) {
        try {
            // Sends the team with code 0 to this one player only, while update sends code 2 to
            // everyone.
            sendPacket(getNMSPlayer(p), "PacketPlayOutScoreboardTeam", new Class<?>[]{this.team.getClass(), Integer.TYPE}, this.team, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void remove() throws Exception {
        // Removes the map entry, then the scoreboard team, then each online client's copy with
        // code 1.
        teams.remove(getName());
        getMethod(scoreboard.getClass(), "removeTeam", this.team.getClass()).invoke(scoreboard, this.team);
        sendToAll("PacketPlayOutScoreboardTeam", new Class<?>[]{this.team.getClass(), Integer.TYPE}, this.team, 1);
    }

    /**
     * Removes the team from this player's client only; the shared scoreboard and teams keep it.
     */
    public void remove(Player p) throws Exception {
        sendPacket(getNMSPlayer(p), "PacketPlayOutScoreboardTeam", new Class<?>[]{this.team.getClass(), Integer.TYPE}, this.team, 1);
    }

    public static ScoreboardTeam getTeam(String name) {
        return teams.get(name);
    }

    public static ScoreboardTeam createNewTeam(String name) throws Exception {
        return new ScoreboardTeam(name);
    }

    /**
     * Tries a (String, String) constructor first and on any failure falls back to (UUID, String),
     * converting the text with getUUIDFromString; returns null if both attempts fail.
     */
    public static Object getGameProfile(String uuid, String name) {
        try {
            Object gameprofile = null;

            try {
                gameprofile = Class.forName("net.minecraft.util.com.mojang.authlib.GameProfile").getConstructor(String.class, String.class)
                        .newInstance(uuid, name);
            } catch (Exception e) {
                gameprofile = Class.forName("net.minecraft.util.com.mojang.authlib.GameProfile").getConstructor(UUID.class, String.class)
                        .newInstance(getUUIDFromString(uuid), name);
            }

            return gameprofile;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static UUID getUUIDFromString(String uuid) {
        // Text shorter than 32 characters yields null instead of an exception.
        if (uuid.length() < 32) {
            return null;
        }
        if (!uuid.contains("-")) {
            // Inserts hyphens in the 8-4-4-4-12 layout: 0123456789abcdef0123456789abcdef becomes
            // 01234567-89ab-cdef-0123-456789abcdef; characters past the 32nd are dropped.
            uuid = uuid.substring(0, 8) + "-" + uuid.substring(8, 12) + "-" + uuid.substring(12, 16) + "-" + uuid.substring(16, 20) + "-" + uuid.substring(20, 32);
        }
        // UUID.fromString throws IllegalArgumentException when the text is not in UUID form.
        return UUID.fromString(uuid);
    }

    public static Object getNMSPlayer(Player p) throws Exception {
        // Calls getHandle reflectively to reach the server-internal player object behind the
        // Bukkit player.
        return p.getClass().getMethod("getHandle").invoke(p);
    }

    public static void sendPacket(Object nmsPlayer, String packetName, Class<?>[] parameterclass, Object... parameters) throws Exception {
        // Reads the public playerConnection field; the packet class is looked up in the same
        // package as the internal player class.
        Object connection = nmsPlayer.getClass().getField("playerConnection").get(nmsPlayer);
        Object packet = Class.forName(nmsPlayer.getClass().getPackage().getName() + "." + packetName)
                .getConstructor(parameterclass).newInstance(parameters);

        // Picks the first public one-argument method named sendPacket, ignoring case, and the
        // break stops after one send.
        for (Method m : connection.getClass().getMethods()) {
            if ((m.getParameterTypes().length == 1) && (m.getName().equalsIgnoreCase("sendPacket"))) {
                m.setAccessible(true);
                m.invoke(connection, packet);
                break;
            }
        }
    }

    /**
     * Sends one already-built packet object to every online player, whereas the other sendToAll
     * builds a new packet for each player.
     */
    public static void sendToAll(Object packet) {
        for (Player p : Bukkit.getOnlinePlayers()) {
            try {
                sendPacket(getNMSPlayer(p), packet);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void sendPacket(Object nmsPlayer, Object packet) throws Exception {
        Object connection = nmsPlayer.getClass().getField("playerConnection").get(nmsPlayer);

        for (Method m : connection.getClass().getMethods()) {
            if ((m.getParameterTypes().length == 1) && (m.getName().equalsIgnoreCase("sendPacket"))) {
                m.setAccessible(true);
                m.invoke(connection, packet);
                break;
            }
        }
    }

    public static String getPackageName() {
        return "net.minecraft.server." + getVersion();
    }

    public static String getVersion() {
        // Dots become commas before splitting because split takes a regex in which a bare dot
        // matches any character; index 3 takes the fourth segment, so a.b.c.d gives d.
        return Bukkit.getServer().getClass().getPackage().getName().replace(".", ",").split(",")[3];
    }

    /**
     * Finds only public methods, inherited ones included, whose parameter types match exactly, and
     * marks them accessible before returning them.
     */
    public static Method getMethod(Class<?> klasse, String method, Class<?>... parameters) throws Exception {
        Method m = klasse.getMethod(method, parameters);
        m.setAccessible(true);
        return m;
    }
}
