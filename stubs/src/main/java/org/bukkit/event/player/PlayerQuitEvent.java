// Stand-in of the Bukkit API (no Minecraft server can be had here): only what NameTags calls.
package org.bukkit.event.player;

/** Fired when a player leaves; NameTags' handler takes it without reading it. */
public class PlayerQuitEvent {
}
