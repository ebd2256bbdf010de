// Stand-in of the Minecraft server (no Minecraft server can be had here): a connected player.
package org.bukkit.craftbukkit.v1_8_R3.entity;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.v1_8_R3.EntityPlayer;

import org.bukkit.entity.Player;

public class CraftPlayer implements Player {

    private final String name;
    private final UUID uuid;
    private final Set<String> permissions = new HashSet<>();
    private volatile boolean op;
    private final EntityPlayer handle;

    /** An offline-mode player: the UUID comes from the name, as such a server gives it. */
    public CraftPlayer(String name, Collection<String> permissions) {
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        for (String permission : permissions) {
            this.permissions.add(permission.toLowerCase());
        }
        this.handle = new EntityPlayer(name);
    }

    public EntityPlayer getHandle() {
        return handle;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /** The permissions granted to the player; an operator has every permission. */
    public boolean hasPermission(String permission) {
        return op || permissions.contains(permission.toLowerCase());
    }

    public void sendMessage(String message) {
        System.out.println("[to " + name + "] " + message);
    }
}
