/*
 * Each test runs against a new StandInServer that is closed afterwards. It checks the text the
 * server reports each client receiving, in lines such as "[Steve's client] team Admin create:
 * ...".
 */
package de.sydetra.nametags;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The tags following the players: at join, at each refresh and at stop. */
public class JoinRefreshStopTest {

    private StandInServer server;

    @Before
    public void create() throws Exception {
        server = new StandInServer();
    }

    @After
    public void close() {
        server.close();
    }

    @Test
    public void joinGivesTheOwnTagBeforeTheGroupsAndNoneWithoutAGroup() throws Exception {
        // The tag "&b[VIP]_" reaches clients as the prefix "§b[VIP] ", and the lone "_" suffix
        // reaches them as an empty one.
        server.start().run("nametags addplayer Alex &b[VIP]_ _");
        String steve = server.join("Steve nametags.group.admin");
        assertTrue(steve, steve.contains("[Steve's client] team Admin create: prefix \"§4[Admin] \" suffix \"\" members [Steve]"));
        assertTrue(steve, steve.contains("[Steve's client] team VIP create: prefix \"§6[VIP] \" suffix \" §e*\" members []"));
        String alex = server.join("Alex nametags.group.admin");
        assertTrue(alex, alex.contains("[Alex's client] team Alex create: prefix \"§b[VIP] \" suffix \"\" members [Alex]"));
        assertTrue(alex, alex.contains("[Alex's client] team Admin create: prefix \"§4[Admin] \" suffix \"\" members [Steve]"));
        String bob = server.join("Bob");
        assertTrue(bob, bob.contains("[Bob's client] team Admin create"));
        // Bob holds no group permission, so his name must neither end a members list ("Bob]") nor
        // appear inside one ("Bob,").
        assertFalse(bob, bob.contains("Bob]") || bob.contains("Bob,"));
    }

    @Test
    public void refreshGivesAPlayerMadeOperatorAGroupsTagAndKeepsIt() throws Exception {
        // Written before start so the plugin reads it on enable. A Time of 1 means a refresh every
        // 20 ticks.
        Files.write(server.file("config.yml").toPath(), "RefreshScheduler:\n  Enabled: true\n  Time: 1\n".getBytes(StandardCharsets.UTF_8));
        server.start().join("Bob");
        server.until("[Bob's client] team Admin remove");
        server.send("op Bob");
        server.until("members [Bob]");
        // Two more refreshes must each recreate VIP with Bob in it, so the tag lasts across
        // refreshes and is not set only once.
        for (int refresh = 0; refresh < 2; refresh++) {
            String out = server.until("[Bob's client] team VIP create");
            assertTrue(out, out.contains("[Bob's client] team VIP create: prefix \"§6[VIP] \" suffix \" §e*\" members [Bob]"));
        }
    }

    @Test
    public void stopTakesThePlayersOutOfTheirTeamsAndRemovesTheTeams() throws Exception {
        server.start().join("Steve nametags.group.admin");
        server.join("Bob");
        String out = server.stop();
        for (String client : new String[]{"[Steve's client]", "[Bob's client]"}) {
            // Stop takes Steve out of Admin and removes both teams on every online client, Bob's
            // included.
            assertTrue(out, out.contains(client + " team Admin remove members: prefix \"§4[Admin] \" suffix \"\" members [Steve]"));
            assertTrue(out, out.contains(client + " team Admin remove: ") && out.contains(client + " team VIP remove: "));
        }
    }
}
