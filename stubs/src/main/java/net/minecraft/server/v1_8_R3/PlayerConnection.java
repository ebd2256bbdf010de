// Stand-in of the Minecraft server (no Minecraft server can be had here): the link to a player's
// client. The stand-in client prints each packet it gets, so a user sees which tag it shows.
package net.minecraft.server.v1_8_R3;

public class PlayerConnection {

    private final String name;

    public PlayerConnection(String name) {
        this.name = name;
    }

    public void sendPacket(PacketPlayOutScoreboardTeam packet) {
        System.out.println("[" + name + "'s client] " + packet);
    }
}
