// Stand-in of the Minecraft server (no Minecraft server can be had here): a plain scoreboard of
// teams, each player in at most one of them.
package net.minecraft.server.v1_8_R3;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Scoreboard {

    private final Map<String, ScoreboardTeam> teams = new ConcurrentHashMap<>();
    private final Map<String, ScoreboardTeam> playerTeams = new ConcurrentHashMap<>();

    public ScoreboardTeam createTeam(String name) {
        if (teams.containsKey(name)) {
            throw new IllegalArgumentException("A team named " + name + " already exists");
        }
        ScoreboardTeam team = new ScoreboardTeam(name);
        teams.put(name, team);
        return team;
    }

    /** Adds nobody when the scoreboard holds no team of that name. */
    public boolean addPlayerToTeam(String player, String teamName) {
        ScoreboardTeam team = teams.get(teamName);
        if (team == null) {
            return false;
        }
        ScoreboardTeam old = playerTeams.get(player);
        if (old != null) {
            removePlayerFromTeam(player, old);
        }
        playerTeams.put(player, team);
        team.getPlayerNameSet().add(player);
        return true;
    }

    public void removePlayerFromTeam(String player, ScoreboardTeam team) {
        playerTeams.remove(player, team);
        team.getPlayerNameSet().remove(player);
    }

    public ScoreboardTeam getPlayerTeam(String player) {
        return playerTeams.get(player);
    }

    /** Drops the team and its players' places in it; a team already gone is no error. */
    public void removeTeam(ScoreboardTeam team) {
        teams.remove(team.getName(), team);
        playerTeams.values().removeIf(t -> t == team);
    }
}
