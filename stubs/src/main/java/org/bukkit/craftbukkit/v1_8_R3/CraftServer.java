// Stand-in of the Minecraft server (no Minecraft server can be had here): the host's part only.
// It loads the plug-ins in plugins/, runs their tasks (20 ticks a second) and takes console lines.
package org.bukkit.craftbukkit.v1_8_R3;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class CraftServer {

    private static final long TICK_MILLIS = 50;

    private final PluginManager pluginManager = new PluginManager();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<CraftPlayer> players = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService serverThread = Executors.newSingleThreadScheduledExecutor();
    private final List<Future<?>> timers = new CopyOnWriteArrayList<>();

    /** The console: it has every permission. */
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) {
            System.out.println(message);
        }

        public boolean hasPermission(String permission) {
            return true;
        }

        public boolean isOp() {
            return true;
        }
    };

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
        CraftServer server = new CraftServer();
        Bukkit.setServer(server);
        server.onServerThread(server::loadPlugins);
        System.out.println("Done! Console lines: join <name> [permission ...], quit <name>, op <name>, as <name> <command>, stop, or a command");

        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = console.readLine()) != null && !line.trim().equals("stop")) {
            String command = line.trim();
            if (!command.isEmpty()) {
                server.onServerThread(() -> server.consoleLine(command));
            }
        }
        for (Future<?> timer : server.timers) {
            timer.cancel(false);
        }
        server.onServerThread(server::disablePlugins);
        System.out.println("Server stopped");
        System.exit(0);
    }

    /**
     * Reads each plugin.yml in plugins/*.jar, creates its main class, registers its commands and
     * enables it. The plug-ins share one class loader, so each can use the others' classes.
     */
    private void loadPlugins() throws Exception {
        // Jars load in listFiles order, which is not specified; Bukkit orders plug-ins by their
        // depend and softdepend entries.
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        jars = jars == null ? new File[0] : jars;
        URL[] urls = new URL[jars.length];
        for (int i = 0; i < jars.length; i++) {
            urls[i] = jars[i].toURI().toURL();
        }
        // Bukkit gives each plug-in a class loader of its own; here all share this one.
        URLClassLoader loader = new URLClassLoader(urls, getClass().getClassLoader());
        for (File jar : jars) {
            PluginDescriptionFile description = new PluginDescriptionFile(JavaPlugin.resource(jar, "plugin.yml"));
            for (String command : description.getCommands()) {
                commands.put(command.toLowerCase(), new PluginCommand());
            }
            JavaPlugin.prepare(description, new File("plugins", description.getName()), jar);
            JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
            plugins.add(plugin);
            System.out.println("Enabling " + description.getName() + " v" + description.getVersion());
            plugin.onEnable();
        }
    }

    private void disablePlugins() {
        for (JavaPlugin plugin : plugins) {
            System.out.println("Disabling " + plugin.getDescription().getName());
            plugin.onDisable();
        }
    }

    private void consoleLine(String line) {
        String[] words = line.split(" +");
        CraftPlayer player = words.length > 1 ? getPlayer(words[1]) : null;
        if (words[0].equals("join") && words.length > 1 && player == null) {
            player = new CraftPlayer(words[1], Arrays.asList(words).subList(2, words.length));
            players.add(player);
            System.out.println(player.getName() + " joined the game (UUID " + player.getUniqueId() + ")");
            pluginManager.callEvent(new PlayerJoinEvent(player));
        } else if (words[0].equals("quit") && player != null) {
            // The quit event here carries no player, while Bukkit's PlayerQuitEvent names the
            // player who left.
            pluginManager.callEvent(new PlayerQuitEvent());
            players.remove(player);
            System.out.println(player.getName() + " left the game");
        } else if (words[0].equals("op") && player != null) {
            player.setOp(true);
            System.out.println("Made " + player.getName() + " a server operator");
        } else if (words[0].equals("as") && player != null && words.length > 2) {
            dispatch(player, line.split(" +", 3)[2]);
        } else if (words[0].matches("join|quit|op|as")) {
            System.out.println("No such player online, or already online: " + line);
        } else {
            dispatch(console, line);
        }
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.replaceFirst("^/", "").split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    /** Runs the task on the server thread and waits for it; what it throws is printed. */
    private void onServerThread(ServerTask task) throws Exception {
        serverThread.submit(() -> {
            try {
                task.run();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }).get();
    }

    private interface ServerTask {
        void run() throws Exception;
    }

    public void runTaskLater(Runnable task, long delay) {
        // Delays count fixed 50 ms steps of wall-clock time on one thread, while Bukkit's
        // scheduler counts the server's ticks.
        serverThread.schedule(task, delay * TICK_MILLIS, TimeUnit.MILLISECONDS);
    }

    public void runTaskTimer(Runnable task, long delay, long period) {
        timers.add(serverThread.scheduleAtFixedRate(task, delay * TICK_MILLIS, period * TICK_MILLIS, TimeUnit.MILLISECONDS));
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    public Collection<? extends Player> getOnlinePlayers() {
        // A snapshot copy, where CraftBukkit returns a read-only live view of the online players.
        return new ArrayList<>(players);
    }

    public CraftPlayer getPlayer(String name) {
        // Only a whole name matches here, ignoring case, while Bukkit's getPlayer also takes an
        // online player whose name starts with the given text.
        for (CraftPlayer player : players) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }
}
