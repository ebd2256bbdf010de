// Stand-in of the Bukkit API (no Minecraft server can be had here): only what NameTags calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {

    // Set by the server just before it creates a plug-in, so that the plug-in's own field
    // initialisers can already use the data folder.
    private static PluginDescriptionFile loadingDescription;
    private static File loadingDataFolder;
    private static File loadingJar;

    private final PluginDescriptionFile description = loadingDescription;
    private final File dataFolder = loadingDataFolder;
    private final File jar = loadingJar;
    private final File configFile = new File(dataFolder, "config.yml");
    private YamlConfiguration config;

    public static void prepare(PluginDescriptionFile description, File dataFolder, File jar) {
        loadingDescription = description;
        loadingDataFolder = dataFolder;
        loadingJar = jar;
    }

    /** A file in a plug-in's jar, or null when the jar has none of that name. */
    public static InputStream resource(File jar, String name) {
        try {
            return new URL("jar:" + jar.toURI() + "!/" + name).openStream();
        } catch (IOException e) {
            return null;
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    /** A file of this plug-in's own jar. */
    public InputStream getResource(String name) {
        return resource(jar, name);
    }

    public PluginCommand getCommand(String name) {
        return Bukkit.getServer().getPluginCommand(name);
    }

    /** config.yml of the data folder, with the bundled config.yml as its defaults. */
    public YamlConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(configFile);
        InputStream defaults = getResource("config.yml");
        if (defaults != null) {
            config.addDefaults(YamlConfiguration.loadConfiguration(defaults));
        }
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Writes the bundled config.yml into the data folder unless one is there already. */
    public void saveDefaultConfig() {
        if (!configFile.exists()) {
            try (InputStream in = getResource("config.yml")) {
                dataFolder.mkdirs();
                Files.copy(in, configFile.toPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
