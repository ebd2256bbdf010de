/*
 * Bukkit plugin main class that loads config.yml, groups.yml and players.yml, optionally connects
 * to MySQL with settings from config.yml and creates two tables, then registers the join listener
 * and the nametags command and builds and sends scoreboard teams through ScoreboardUtils. A
 * repeating task can rebuild the teams on a timer. onDisable and reload tear down the teams and
 * the database connection first, and reload then sets everything up again. The static instance set
 * in onEnable lets other classes reach the shared YamlConfiguration fields and the save methods.
 */
package de.sydetra.nametags;

import de.sydetra.nametags.commands.NameTagsCommand;
import de.sydetra.nametags.listeners.PlayerJoinListener;
import de.sydetra.nametags.mysql.MySQL;
import de.sydetra.nametags.scoreboard.ScoreboardUtils;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class NameTags extends JavaPlugin {

    /**
     * Set only in onEnable, so getInstance returns null before the plugin is enabled.
     */
    private static NameTags instance;

    //GROUPS.YML
    public File groups_file = new File(this.getDataFolder() + "/groups.yml");
    /**
     * Holds the groups.yml bundled in the plugin jar, used only as the source of defaults when the
     * file on disk does not exist yet.
     */
    public YamlConfiguration groups_default = YamlConfiguration.loadConfiguration(this.getResource("groups.yml"));
    public YamlConfiguration groups = YamlConfiguration.loadConfiguration(groups_file);

    //PLAYERS.YML
    public File players_file = new File(this.getDataFolder() + "/players.yml");
    public YamlConfiguration players_default = YamlConfiguration.loadConfiguration(this.getResource("players.yml"));
    public YamlConfiguration players = YamlConfiguration.loadConfiguration(players_file);

    /**
     * Chat prefixes built from § color codes: the first is green, the second red.
     */
    public static String prefix = "§2[§aNameTags§2] §7";
    public static String r_prefix = "§4[§cNameTags§4] §7";

    @Override
    public void onDisable() {
        //Remove TeamsFiles and Disconnect from MySQL when the Server reloads/stops
        ScoreboardUtils.removePlayerTeam();
        // Teams are removed on shutdown so they do not stay on the scoreboard after the plugin is
        // gone.
        ScoreboardUtils.removeTeams();
        if (getConfig().getBoolean("MySQL.Enabled")) {
            if (MySQL.isConnected()) {
                MySQL.disconnect();
            }
        }
    }

    @Override
    public void onEnable() {
        instance = this;

        // Runs before the MySQL block so the settings read below come from the saved file, with
        // any missing keys filled from the bundled defaults.
        loadConfigs();

        //MySQL
        if (getConfig().getBoolean("MySQL.Enabled")) {
            MySQL.host = getConfig().getString("MySQL.Host");
            MySQL.port = getConfig().getInt("MySQL.Port");
            MySQL.database = getConfig().getString("MySQL.Database");
            MySQL.username = getConfig().getString("MySQL.User");
            MySQL.password = getConfig().getString("MySQL.Password");
            // The connection is opened before the CREATE TABLE statements. IF NOT EXISTS keeps
            // existing rows across repeated enables and reloads.
            MySQL.connect();
            //Create Groups Table
            MySQL.Update("CREATE TABLE IF NOT EXISTS Groups" +"(ID INTEGER NOT NULL PRIMARY KEY AUTO_INCREMENT, Name VARCHAR(200), Permission VARCHAR(200), Prefix VARCHAR(256), Suffix VARCHAR(256))");
            //Create Players Table
            MySQL.Update("CREATE TABLE IF NOT EXISTS Players" +"(ID INTEGER NOT NULL PRIMARY KEY AUTO_INCREMENT, UUID VARCHAR(200), Name VARCHAR(200), Prefix VARCHAR(256), Suffix VARCHAR(256))");

        }

        //Registering the Listener and the Command
        PluginManager pm = Bukkit.getPluginManager();
        // The listener and the command are registered only here, never in reload, so a reload does
        // not register them twice.
        pm.registerEvents(new PlayerJoinListener(), this);
        this.getCommand("nametags").setExecutor(new NameTagsCommand());

        //Loading NameTags Groups
        ScoreboardUtils.loadGroups();

        // If setTeam throws, sendTeams is skipped and the stack trace is printed, but enabling
        // still continues.
        try {
            ScoreboardUtils.setTeam();
            ScoreboardUtils.sendTeams();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (getConfig().getBoolean("RefreshScheduler.Enabled")) {
            // Time is read once, so changing it later through reload does not alter the running
            // task's period.
            final int time = getConfig().getInt("RefreshScheduler.Time");

            // Runs on the main thread every 20 * time ticks, 20 ticks being one second, so a Time
            // of 30 refreshes every 600 ticks. The delay of 0 makes the first refresh happen right
            // away, and exceptions in a run are dropped so later runs still happen.
            new BukkitRunnable() {
                @Override
                public void run() {
                    try {
                        ScoreboardUtils.setTeam();
                        ScoreboardUtils.sendTeams();
                    }catch (Exception e) {}
                }
            }.runTaskTimer(this, 0L, 20L * time);
        }
    }

    public static NameTags getInstance() {
        return instance;
    }

    /**
     * saveDefaultConfig writes the bundled config.yml only if it is missing. copyDefaults plus
     * saveConfig then adds any bundled keys that the existing file lacks. groups.yml and
     * players.yml receive defaults only when they do not exist yet.
     */
    public void loadConfigs() {
        this.saveDefaultConfig();
        this.getConfig().options().copyDefaults(true);
        this.saveConfig();
        this.reloadConfig();

        if (!getDataFolder().exists()) {
            getDataFolder().mkdirs();
        }

        try {
            if (!groups_file.exists()) {
                groups.addDefaults(groups_default);
                groups.options().copyDefaults(true);
                groups.save(groups_file);
            }
            // The file is reloaded even right after a save, so the in-memory section always
            // reflects what is on disk.
            groups.load(groups_file);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (!players_file.exists()) {
                players.addDefaults(players_default);
                players.options().copyDefaults(true);
                players.save(players_file);
            }
            players.load(players_file);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unlike loadConfigs, this does not recreate missing files. A load failure is printed and not
     * rethrown.
     */
    public void reloadConfigs() {
        this.reloadConfig();

        if (!getDataFolder().exists()) {
            getDataFolder().mkdirs();
        }

            try {
                groups.load(groups_file);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                players.load(players_file);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
    }

    /**
     * Writes the players file and reads it back. Any failure is swallowed, so callers cannot
     * detect it.
     */
    public void savePlayers() {
        try {
            players.save(players_file);
            players.load(players_file);
        }catch (Exception ex) {
            //Players File could not have been saved.
        }
    }
    public void saveGroups() {
        try {
            groups.save(groups_file);
            groups.save(groups_file);
        }catch (Exception ex) {
            //Groups File could not have been saved.
        }
    }

    /**
     * Tears down the teams and the connection, re-reads the files, reconnects with possibly
     * changed credentials, reloads the groups, and rebuilds the teams. The refresh task keeps its
     * original enabled state and period.
     */
    public void reload() {
        //Remove Teams and Disconnect from MySQL before reloading
        ScoreboardUtils.removePlayerTeam();
        ScoreboardUtils.removeTeams();
        if (getConfig().getBoolean("MySQL.Enabled")) {
            if (MySQL.isConnected()) {
                MySQL.disconnect();
            }
        }

        reloadConfigs();

        //MySQL
        if (getConfig().getBoolean("MySQL.Enabled")) {
            MySQL.host = getConfig().getString("MySQL.Host");
            MySQL.port = getConfig().getInt("MySQL.Port");
            MySQL.database = getConfig().getString("MySQL.Database");
            MySQL.username = getConfig().getString("MySQL.User");
            MySQL.password = getConfig().getString("MySQL.Password");
            MySQL.connect();
            //Create Groups Table
            MySQL.Update("CREATE TABLE IF NOT EXISTS Groups" +"(ID INTEGER NOT NULL PRIMARY KEY AUTO_INCREMENT, Name VARCHAR(200), Permission VARCHAR(200), Prefix VARCHAR(256), Suffix VARCHAR(256))");
            //Create Players Table
            MySQL.Update("CREATE TABLE IF NOT EXISTS Players" +"(ID INTEGER NOT NULL PRIMARY KEY AUTO_INCREMENT, UUID VARCHAR(200), Name VARCHAR(200), Prefix VARCHAR(256), Suffix VARCHAR(256))");
        }

        //Loading NameTags Groups
        ScoreboardUtils.loadGroups();

        // Unlike onEnable, this calls sendTeams even when setTeam throws.
        try {
            ScoreboardUtils.setTeam();
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        ScoreboardUtils.sendTeams();
    }
}
