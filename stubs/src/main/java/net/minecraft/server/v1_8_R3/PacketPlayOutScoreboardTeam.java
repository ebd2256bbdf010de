// Stand-in of the Minecraft server (no Minecraft server can be had here): a team packet, holding
// the team as it was when the packet was made.
package net.minecraft.server.v1_8_R3;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PacketPlayOutScoreboardTeam {

    private static final String[] MODES = {"create", "remove", "update", "add members", "remove members"};

    private final String team;
    private final int mode;
    private final String prefix;
    private final String suffix;
    private final List<String> members;

    /** Mode 0 creates the team on the client, 1 removes it, 2 updates its prefix and suffix. */
    public PacketPlayOutScoreboardTeam(ScoreboardTeam team, int mode) {
        this(team, team.getPlayerNameSet(), mode);
    }

    /** Mode 3 adds the names to the team on the client, 4 removes them. */
    public PacketPlayOutScoreboardTeam(ScoreboardTeam team, Collection<String> members, int mode) {
        this.team = team.getName();
        this.mode = mode;
        this.prefix = team.getPrefix();
        this.suffix = team.getSuffix();
        this.members = new ArrayList<>(members);
    }

    @Override
    public String toString() {
        return "team " + team + " " + MODES[mode] + ": prefix \"" + prefix + "\" suffix \"" + suffix + "\" members " + members;
    }
}
