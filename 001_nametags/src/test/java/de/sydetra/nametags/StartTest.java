package de.sydetra.nametags;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void startWritesTheFilesAndLoadsTheBundledGroups() throws Exception {
        try (StandInServer server = new StandInServer().start()) {
            assertTrue(server.file("config.yml").isFile());
            assertTrue(server.file("groups.yml").isFile());
            assertTrue(server.file("players.yml").isFile());
            String groups = server.run("nametags groups");
            assertTrue(groups, groups.contains("Groups: §6Admin§7, §6VIP"));
        }
    }
}
