/*
 * Packs a second plug-in jar next to NameTags, holding a plugin.yml that declares the readgroups
 * command plus the compiled GroupsReaderPlugin class. It then starts the server and runs
 * readgroups, whose output must show both bundled groups with the permission, prefix and suffix
 * that NameTags loaded.
 */
package de.sydetra.nametags;

import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Test;

public class OtherPluginsTest {

    @Test
    public void otherPluginsReadTheLoadedGroups() throws Exception {
        try (StandInServer server = new StandInServer()) {
            // A class name such as a.b.C becomes a/b/C.class, the path under which a class loader
            // looks the class up.
            String reader = GroupsReaderPlugin.class.getName().replace('.', '/') + ".class";
            // The data folder is plugins/NameTags, so ../ puts the jar in plugins/, where the
            // server loads each .jar on start.
            try (OutputStream file = Files.newOutputStream(server.file("../GroupsReader.jar").toPath());
                 JarOutputStream jar = new JarOutputStream(file);
                 InputStream code = getClass().getResourceAsStream("/" + reader)) {
                jar.putNextEntry(new JarEntry("plugin.yml"));
                jar.write(("name: GroupsReader\nmain: " + GroupsReaderPlugin.class.getName() + "\nversion: '1'\ncommands:\n  readgroups: {}\n")
                        .getBytes(StandardCharsets.UTF_8));
                jar.putNextEntry(new JarEntry(reader));
                byte[] buffer = new byte[8192];
                for (int n; (n = code.read(buffer)) > 0; ) {
                    jar.write(buffer, 0, n);
                }
            }
            String read = server.start().run("readgroups");
            assertTrue(read, read.contains("read Admin nametags.group.admin '&4[Admin] ' ''\n"));
            assertTrue(read, read.contains("read VIP nametags.group.vip '&6[VIP] ' ' &e*'\n"));
        }
    }
}
