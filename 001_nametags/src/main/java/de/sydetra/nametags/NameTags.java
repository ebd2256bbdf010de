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

/**
 * Plugin entry point; the running instance is kept in a static field for other classes.
 */
public class NameTags extends JavaPlugin {

    private static NameTags instance;

    /**
     * These fields are set when the plugin object is constructed, before onEnable runs; a file
     * that does not exist yet loads as an empty configuration.
     */
    public File groups_file = new File(this.getDataFolder() + "/groups.yml");
    public YamlConfiguration groups_default = YamlConfiguration.loadConfiguration(this.getResource("groups.yml"));
    public YamlConfiguration groups = YamlConfiguration.loadConfiguration(this.groups_file);

    public File players_file = new File(this.getDataFolder() + "/players.yml");
    public YamlConfiguration players_default = YamlConfiguration.loadConfiguration(this.getResource("players.yml"));
    public YamlConfiguration players = YamlConfiguration.loadConfiguration(this.players_file);

    public static String prefix = "§2[§aNameTags§2] §7";
    public static String r_prefix = "§4[§cNameTags§4] §7";

    @Override
    public void onDisable() {
        // Teams are removed before the database connection is closed.
        ScoreboardUtils.removePlayerTeam();
        ScoreboardUtils.removeTeams();

        // Only disconnects when MySQL is enabled and a connection is open.
        if (this.getConfig().getBoolean("MySQL.Enabled") && MySQL.isConnected()) {
            MySQL.disconnect();
        }
    }

    @Override
    public void onEnable() {
        // Set first so getInstance returns this plugin to everything called later in onEnable.
        instance = this;
        this.loadConfigs();

        if (this.getConfig().getBoolean("MySQL.Enabled")) {
            MySQL.host = this.getConfig().getString("MySQL.Host");
            MySQL.port = this.getConfig().getInt("MySQL.Port");
            MySQL.database = this.getConfig().getString("MySQL.Database");
            MySQL.username = this.getConfig().getString("MySQL.User");
            MySQL.password = this.getConfig().getString("MySQL.Password");
            MySQL.connect();

            // IF NOT EXISTS lets this run on every enable and reload without touching existing
            // tables.
            MySQL.Update("CREATE TABLE IF NOT EXISTS Groups(ID INTEGER NOT NULL PRIMARY KEY AUTO_INCREMENT, Name VARCHAR(200), Permission VARCHAR(200), Prefix VARCHAR(256), Suffix VARCHAR(256))");
            MySQL.Update("CREATE TABLE IF NOT EXISTS Players(ID INTEGER NOT NULL PRIMARY KEY AUTO_INCREMENT, UUID VARCHAR(200), Name VARCHAR(200), Prefix VARCHAR(256), Suffix VARCHAR(256))");
        }

        PluginManager pm = Bukkit.getPluginManager();
        pm.registerEvents(new PlayerJoinListener(), this);

        this.getCommand("nametags").setExecutor(new NameTagsCommand());

        // Groups are loaded only after the config is read and, when enabled, MySQL is connected.
        ScoreboardUtils.loadGroups();
        try {
            ScoreboardUtils.setTeam();
            ScoreboardUtils.sendTeams();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static NameTags getInstance() {
        return instance;
    }

    public void loadConfigs() {
        this.saveDefaultConfig();
        this.getConfig().options().copyDefaults(true);
        this.saveConfig();
        this.reloadConfig();

        if (!this.getDataFolder().exists()) {
            this.getDataFolder().mkdirs();
        }
        try {
            // Keys in the bundled file but missing from the data folder copy are added, existing
            // values are kept, and the merged result is written back.
            this.groups.addDefaults(this.groups_default);
            this.groups.options().copyDefaults(true);
            this.groups.save(this.groups_file);
            this.groups.load(this.groups_file);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            this.players.addDefaults(this.players_default);
            this.players.options().copyDefaults(true);
            this.players.save(this.players_file);
            this.players.load(this.players_file);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only re-reads the files from disk; unlike loadConfigs, no defaults are merged or saved.
     */
    public void reloadConfigs() {
        this.reloadConfig();

        if (!this.getDataFolder().exists()) {
            this.getDataFolder().mkdirs();
        }
        try {
            this.groups.load(this.groups_file);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            this.players.load(this.players_file);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void reload() {
        ScoreboardUtils.removePlayerTeam();
        ScoreboardUtils.removeTeams();

        if (this.getConfig().getBoolean("MySQL.Enabled") && MySQL.isConnected()) {
            MySQL.disconnect();
        }

        // Settings are re-read after the old connection is closed, so the reconnect below uses the
        // new values.
        this.reloadConfigs();

        if (this.getConfig().getBoolean("MySQL.Enabled")) {
            MySQL.host = this.getConfig().getString("MySQL.Host");
            MySQL.port = this.getConfig().getInt("MySQL.Port");
            MySQL.database = this.getConfig().getString("MySQL.Database");
            MySQL.username = this.getConfig().getString("MySQL.User");
            MySQL.password = this.getConfig().getString("MySQL.Password");
            MySQL.connect();

            MySQL.Update("CREATE TABLE IF NOT EXISTS Groups(ID INTEGER NOT NULL PRIMARY KEY AUTO_INCREMENT, Name VARCHAR(200), Permission VARCHAR(200), Prefix VARCHAR(256), Suffix VARCHAR(256))");
            MySQL.Update("CREATE TABLE IF NOT EXISTS Players(ID INTEGER NOT NULL PRIMARY KEY AUTO_INCREMENT, UUID VARCHAR(200), Name VARCHAR(200), Prefix VARCHAR(256), Suffix VARCHAR(256))");
        }

        ScoreboardUtils.loadGroups();
        try {
            ScoreboardUtils.setTeam();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ScoreboardUtils.sendTeams();
    }
}
