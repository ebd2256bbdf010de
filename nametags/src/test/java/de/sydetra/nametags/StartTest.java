/*
 * Starts the server on an empty data folder and checks that NameTags writes config.yml, groups.yml
 * and players.yml, lists the two bundled groups Admin and VIP, and answers help.
 */
package de.sydetra.nametags;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void startWritesTheFilesAndLoadsTheBundledGroupsAndHelpAnswers() throws Exception {
        try (StandInServer server = new StandInServer().start()) {
            assertTrue(server.file("config.yml").isFile());
            assertTrue(server.file("groups.yml").isFile());
            assertTrue(server.file("players.yml").isFile());
            server.expect("nametags groups", "Groups: §6Admin§7, §6VIP§7\n");
            server.expect("nametags help", "/nametags groupinfo <Name> | Shows Information from a Group");
        }
    }
}
