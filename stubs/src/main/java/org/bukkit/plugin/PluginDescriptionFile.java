// Stand-in of the Bukkit API (no Minecraft server can be had here): only what NameTags calls.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Collections;
import java.util.Set;

import org.bukkit.configuration.file.YamlConfiguration;

/** A plug-in's plugin.yml. */
public class PluginDescriptionFile {

    private final YamlConfiguration yaml;

    public PluginDescriptionFile(InputStream in) {
        yaml = YamlConfiguration.loadConfiguration(in);
    }

    public String getName() {
        return yaml.getString("name");
    }

    public String getMain() {
        return yaml.getString("main");
    }

    public String getVersion() {
        return yaml.getString("version");
    }

    public Set<String> getCommands() {
        YamlConfiguration commands = yaml.getConfigurationSection("commands");
        return commands == null ? Collections.<String>emptySet() : commands.getKeys(false);
    }
}
