// Stand-in of the Bukkit API (no Minecraft server can be had here): only what NameTags calls.
package org.bukkit.command;

/** A command that players and the console type; NameTags reads nothing of it. */
public abstract class Command {
}
