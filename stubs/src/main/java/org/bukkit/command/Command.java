// Stand-in of the Bukkit API (no Minecraft server can be had here): only what NameTags calls.
package org.bukkit.command;

public abstract class Command {

    private final String name;

    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
