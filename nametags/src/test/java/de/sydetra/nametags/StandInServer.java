package de.sydetra.nametags;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.mojang.ProfileApiServer;

/**
 * target/NameTags.jar in the stand-in server, started as the README starts it, in a folder of its
 * own. The Mojang stand-in knows Alex, Steve and Bob.
 */
public class StandInServer implements AutoCloseable {

    private static String mojang;

    private final File folder = Files.createTempDirectory("nametags").toFile();
    private final BlockingQueue<String> output = new LinkedBlockingQueue<>();
    private Process process;
    private Writer console;

    public StandInServer() throws Exception {
        new File(folder, "plugins/NameTags").mkdirs();
        Files.copy(Paths.get(System.getProperty("plugin.jar")), folder.toPath().resolve("plugins/NameTags.jar"));
    }

    /** A file of the plug-in's data folder, plugins/NameTags/. */
    public File file(String name) {
        return new File(folder, "plugins/NameTags/" + name);
    }

    public StandInServer start() throws Exception {
        process = new ProcessBuilder("java", "-Dnametags.mojang=" + mojang(), "-jar", System.getProperty("server.jar"))
                .directory(folder).redirectErrorStream(true).start();
        console = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        Thread reader = new Thread(() -> out.lines().forEach(output::add));
        reader.setDaemon(true);
        reader.start();
        until("Done!");
        return this;
    }

    public void send(String line) throws Exception {
        console.write(line + "\n");
        console.flush();
    }

    /** The output up to the end of all that the server thread has been given so far. */
    private String sync() throws Exception {
        send("sync");
        return until("Unknown command");
    }

    /** Sends a console line and returns what the server printed while it ran. */
    public String run(String line) throws Exception {
        send(line);
        return sync();
    }

    /** A player joins; returns the output up to the end of the task that sends them the teams. */
    public String join(String nameAndPermissions) throws Exception {
        send("join " + nameAndPermissions);
        return until("[" + nameAndPermissions.split(" ")[0] + "'s client]") + sync();
    }

    /** Runs a console line and checks that its output holds text; returns the output. */
    public String expect(String line, String text) throws Exception {
        String out = run(line);
        assertTrue("No \"" + text + "\" in:\n" + out, out.contains(text));
        return out;
    }

    /** A file of the data folder as text. */
    public String read(String name) throws Exception {
        return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8);
    }

    /** The output from here on up to the first line that holds text. */
    public String until(String text) throws Exception {
        StringBuilder seen = new StringBuilder();
        long end = System.currentTimeMillis() + 15000;
        for (String line; (line = output.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
            seen.append(line).append('\n');
            if (line.contains(text)) {
                return seen.toString();
            }
        }
        fail("No \"" + text + "\" in:\n" + seen);
        return null;
    }

    /** Stops the server as the stop line does and returns what it printed while stopping. */
    public String stop() throws Exception {
        send("stop");
        String out = until("Server stopped");
        process.waitFor(15, TimeUnit.SECONDS);
        return out;
    }

    @Override
    public void close() {
        if (process != null) {
            process.destroyForcibly();
        }
    }

    private static synchronized String mojang() throws Exception {
        if (mojang == null) {
            int port;
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
            ProfileApiServer.main(new String[]{String.valueOf(port), "Alex", "Steve", "Bob"});
            mojang = "http://127.0.0.1:" + port + "/";
        }
        return mojang;
    }
}
