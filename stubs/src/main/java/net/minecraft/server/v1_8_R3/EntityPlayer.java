// Stand-in of the Minecraft server (no Minecraft server can be had here): a player's server side.
package net.minecraft.server.v1_8_R3;

public class EntityPlayer {

    public final PlayerConnection playerConnection;

    public EntityPlayer(String name) {
        this.playerConnection = new PlayerConnection(name);
    }
}
