/*
 * Calls ScoreboardUtils.setTeam and then ScoreboardUtils.sendTeams for each joining player, ten
 * ticks after the join, through a task scheduled with the plugin instance; the quit handler does
 * nothing.
 */
package de.sydetra.nametags.listeners;

import de.sydetra.nametags.NameTags;
import de.sydetra.nametags.scoreboard.ScoreboardUtils;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class PlayerJoinListener implements Listener {

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e) {

        Player p = e.getPlayer();
        new BukkitRunnable() {
            @Override
            public void run() {
                try {
                    ScoreboardUtils.setTeam(p);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even when setTeam threw, because the catch only prints the stack trace.
                ScoreboardUtils.sendTeams(p);
            }
        }.runTaskLater(NameTags.getInstance(), 10);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent e) {

    }
}
