/*
 * Registers /readgroups on enable. It answers by reading the group names, and each group's
 * permission, prefix and suffix, through ScoreboardUtils's static methods.
 */
package de.sydetra.nametags;

import de.sydetra.nametags.scoreboard.ScoreboardUtils;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

/** Another plug-in, put beside NameTags by OtherPluginsTest: /readgroups prints what it reads of the groups. */
public class GroupsReaderPlugin extends JavaPlugin implements CommandExecutor {

    @Override
    public void onEnable() {
        getCommand("readgroups").setExecutor(this);
    }

    public boolean onCommand(CommandSender cs, Command cmd, String label, String[] args) {
        for (String group : ScoreboardUtils.getGroups()) {
            // Prefix and suffix are quoted so that trailing spaces and empty values show in the
            // message.
            cs.sendMessage("read " + group + " " + ScoreboardUtils.getPermission(group) + " '" + ScoreboardUtils.getPrefix(group)
                    + "' '" + ScoreboardUtils.getSuffix(group) + "'");
        }
        return true;
    }
}
