// Stand-in of the Minecraft server (no Minecraft server can be had here): a team of a scoreboard.
package net.minecraft.server.v1_8_R3;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;

public class ScoreboardTeam {

    private final String name;
    private final Collection<String> members = new CopyOnWriteArraySet<>();
    private volatile String prefix = "";
    private volatile String suffix = "";

    public ScoreboardTeam(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Collection<String> getPlayerNameSet() {
        return members;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }
}
