/*
 * Runs the /nametags sub-commands against a freshly started server and checks both the console
 * output and the YAML files in the plug-in's data folder. Group commands must change groups.yml,
 * and player commands must change players.yml, which is keyed by UUID. Join output shows the team
 * packets each client gets, which is where a tag becomes visible. The tests also cover reload of a
 * hand-edited file, refusals for existing, unknown and unpermitted targets, and wrong usage.
 */
package de.sydetra.nametags;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The /nametags commands with groups.yml and players.yml, the default storage. */
public class YamlStorageTest {

    /**
     * Alex's UUID, the key under which players.yml stores his own tag; addplayer must write it and
     * removeplayer must delete it.
     */
    private static final String ALEX = "36532b5e-c442-3dbb-a24c-c7e55d0f979a";

    private StandInServer server;

    /**
     * A new server and temporary folder for each test, so files written by one test never reach
     * the next.
     */
    @Before
    public void start() throws Exception {
        server = new StandInServer().start();
    }

    @After
    public void close() {
        server.close();
    }

    @Test
    public void addgroupStoresTheGroupAndTagsItsPlayers() throws Exception {
        // An underscore stands for a space: &2[Mod]_ is stored as '&2[Mod] ', and a lone _ as the
        // empty suffix ''. groupinfo then shows & turned into §.
        server.expect("nametags addgroup Mod nametags.group.mod &2[Mod]_ _", "You success added the Group Mod.");
        assertTrue(server.read("groups.yml").contains("Mod:\n    Permission: nametags.group.mod\n    Prefix: '&2[Mod] '\n    Suffix: ''\n"));
        server.expect("nametags groupinfo Mod", "Prefix: §2[Mod] \n");
        // Alex holds the group's permission, so on joining his client gets the Mod team with him
        // as its member.
        assertTrue(server.join("Alex nametags.group.mod").contains("team Mod create: prefix \"§2[Mod] \" suffix \"\" members [Alex]"));
    }

    @Test
    public void editgroupChangesOnlyTheGivenPositions() throws Exception {
        // Only permission and prefix are given; the bundled suffix ' &e*' stays, which is why the
        // info line shows two spaces after Suffix:.
        server.run("nametags editgroup VIP nametags.vip &5[V]_");
        String info = server.expect("nametags groupinfo VIP", "Permission: §6nametags.vip\n");
        assertTrue(info, info.contains("Prefix: §5[V] \n") && info.contains("Suffix:  §e*\n"));
        assertTrue(server.read("groups.yml").contains("Permission: nametags.vip\n"));
    }

    @Test
    public void removegroupRemovesABundledGroupForGood() throws Exception {
        server.expect("nametags removegroup VIP", "You success removed the Group VIP.");
        assertFalse(server.read("groups.yml").contains("VIP"));
        // Restarting in the same folder proves the removal was saved and that the bundled VIP
        // group is not written back on start.
        server.stop();
        server.start();
        server.expect("nametags groups", "Groups: §6Admin§7\n");
    }

    @Test
    public void addplayerGivesAnOnlinePlayerItsOwnTag() throws Exception {
        server.join("Alex nametags.group.admin");
        // Alex first joins as Admin; giving him his own tag sends a team named after him and
        // re-sends Admin without him, since a player sits in one team at a time.
        String out = server.expect("nametags addplayer Alex &b[VIP]_ _", "team Alex create: prefix \"§b[VIP] \" suffix \"\" members [Alex]");
        assertTrue(out, out.contains("team Admin create: prefix \"§4[Admin] \" suffix \"\" members []"));
        assertTrue(server.read("players.yml").contains(ALEX + ":\n    Name: Alex\n    Prefix: '&b[VIP] '\n    Suffix: ''\n"));
    }

    @Test
    public void editplayerChangesThePlayersTag() throws Exception {
        server.run("nametags addplayer Alex &b[VIP]_ _");
        // Alex joins without any group permission, so the team he is shown comes from his player
        // entry alone.
        server.join("Alex");
        server.expect("nametags editplayer Alex &c[Top]_", "team Alex create: prefix \"§c[Top] \" suffix \"\" members [Alex]");
        assertTrue(server.read("players.yml").contains("Prefix: '&c[Top] '\n"));
    }

    @Test
    public void removeplayerReturnsThePlayerToItsGroupsTag() throws Exception {
        server.run("nametags addplayer Alex &b[VIP]_ _");
        server.join("Alex nametags.group.admin");
        // Removing his own tag puts Alex back in the Admin team, as he still holds
        // nametags.group.admin.
        server.expect("nametags removeplayer Alex", "team Admin create: prefix \"§4[Admin] \" suffix \"\" members [Alex]");
        assertFalse(server.read("players.yml").contains(ALEX));
    }

    @Test
    public void reloadReadsAHandEditedGroupsFile() throws Exception {
        // The whole file is replaced with the single group Dev; after reload only Dev is listed,
        // so the bundled groups are not merged back.
        Files.write(server.file("groups.yml").toPath(),
                "Groups:\n  Dev:\n    Permission: nametags.group.dev\n    Prefix: '&9'\n    Suffix: ''\n".getBytes(StandardCharsets.UTF_8));
        server.expect("nametags reload", "You success reloaded NameTags v1.0");
        server.expect("nametags groups", "Groups: §6Dev§7\n");
    }

    @Test
    public void existingGroupsAndPlayersAreRefused() throws Exception {
        // Each add fails on a name already present; Alex is first added with an empty prefix and
        // suffix.
        server.expect("nametags addgroup Admin x _ _", "The Group Admin already exists!");
        server.run("nametags addplayer Alex _ _");
        server.expect("nametags addplayer Alex _ _", "The Player Alex already exists!");
    }

    @Test
    public void unknownGroupsAndPlayersGetTheirMessages() throws Exception {
        // The exact wording is matched, including the differing does not exists! and does not
        // exist! forms, so changing a message breaks this test.
        server.expect("nametags groupinfo Nope", "The Group Nope does not exists!");
        server.expect("nametags editgroup Nope x", "The Group Nope does not exists!");
        server.expect("nametags removegroup Nope", "The Group Nope does not exist!");
        server.expect("nametags editplayer Alex x", "The Player Alex is not specified!");
        server.expect("nametags removeplayer Alex", "Alex does not have a specified Player prefix/suffix!");
        for (String command : new String[]{"addplayer Nobody _ _", "editplayer Nobody _", "removeplayer Nobody"}) {
            // Nobody is not among the names the Mojang server started for the tests knows (Alex,
            // Steve, Bob), so each player command answers with this line.
            server.expect("nametags " + command, "Nobody is not on the Mojang Servers.");
        }
    }

    @Test
    public void playersWithoutThePermissionAreRefused() throws Exception {
        // send does not wait, but the server handles console lines in order, so Bob, who holds no
        // permission, is online before the first as line runs.
        server.send("join Bob");
        for (String command : new String[]{"reload", "groups", "groupinfo Admin", "addgroup Mod x _ _", "editgroup Admin x",
                "removegroup Admin", "addplayer Bob _ _", "editplayer Bob _", "removeplayer Bob"}) {
            // as Bob runs the command with Bob as sender, so the refusal is addressed to him, not
            // the console.
            server.expect("as Bob nametags " + command, "[to Bob] §4[§cNameTags§4] §7You don't have enough Permissions");
        }
        assertTrue(server.read("groups.yml").contains("Admin"));
    }

    @Test
    public void wrongUsageGetsTheUsageMessage() throws Exception {
        // No sub-command, or an unknown one with up to two more words, gets the usage line.
        for (String command : new String[]{"nametags", "nametags foo", "nametags foo bar", "nametags foo bar baz"}) {
            server.expect(command, "Wrong Usage! Type \"/nametags help\" to get the help page.");
        }
    }
}
