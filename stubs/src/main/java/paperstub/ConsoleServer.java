// Stand-in for the Paper server (not the real one): the console program that does the server's
// part. It loads one plugin jar by its plugin.yml, enables it with the data folder
// plugins/<name>/, reads lines and prints what every player and the console receives.
package paperstub;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.java.JavaPlugin;

public class ConsoleServer {
    private final Server server = new Server();
    private final JavaPlugin plugin;
    private boolean stopped;

    /** Loads the plugin from a jar (or a folder of classes) and enables it in workDir. */
    public ConsoleServer(File pluginJar, File workDir) throws Exception {
        URLClassLoader jar = new URLClassLoader(new URL[] {pluginJar.toURI().toURL()}, ConsoleServer.class.getClassLoader());
        URL pluginYml = jar.findResource("plugin.yml");
        if (pluginYml == null) throw new IllegalArgumentException(pluginJar + " holds no plugin.yml");
        YamlConfiguration description = new YamlConfiguration();
        try (InputStream in = pluginYml.openStream()) {
            description.load(in);
        }
        Bukkit.setServer(server);
        plugin = (JavaPlugin) jar.loadClass(description.getString("main")).getDeclaredConstructor().newInstance();
        plugin.init(server, description, new File(workDir, "plugins/" + description.getString("name")), jar);
        plugin.onEnable();
    }

    /** What was printed since the last line, such as the plugin's start-up log. */
    public String output() {
        return server.takeOutput();
    }

    /** Runs one console line, then the tasks due on the next tick, and gives what was printed. */
    public String line(String line) {
        int space = line.indexOf(' ');
        String first = space < 0 ? line.trim() : line.substring(0, space);
        String rest = space < 0 ? "" : line.substring(space + 1);
        try {
            switch (first) {
                case "join" -> server.join(rest.trim());
                case "op" -> withPlayer(rest.trim(), player -> player.setOp(true));
                case "perm" -> withPlayer(rest.split(" ")[0], player -> player.addPermission(rest.split(" ")[1]));
                case "stop" -> disable();
                case "" -> { }
                default -> {
                    CommandSender sender = first.equals("console") ? server.getConsoleSender() : server.getPlayer(first);
                    if (sender == null) server.print("unknown player " + first);
                    else act(sender, rest);
                }
            }
        } catch (RuntimeException e) {
            server.print("cannot run line \"" + line + "\": " + e);
        }
        server.getScheduler().tick();
        return server.takeOutput();
    }

    private void act(CommandSender sender, String rest) {
        String[] words = rest.split(" ");
        if (rest.startsWith("/")) {
            server.dispatchCommand(sender, rest.substring(1));
        } else if (rest.startsWith("tab /")) {
            server.print(sender.getName() + " tab: " + String.join(", ", server.tabComplete(sender, rest.substring(5))));
        } else if (sender instanceof Player player && (words[0].equals("click") && words.length == 3 || rest.equals("drag"))) {
            Inventory open = player.getOpenInventory();
            if (open == null) {
                server.print(player.getName() + " has no menu open");
                return;
            }
            InventoryInteractEvent event = words[0].equals("drag") ? new InventoryDragEvent(open, player)
                    : new InventoryClickEvent(open, player, Integer.parseInt(words[1]), words[2].equals("right"));
            server.getPluginManager().callEvent(event);
            if (event.isCancelled()) server.print(player.getName() + ": " + words[0] + " cancelled");
        } else {
            server.print("unknown line: " + sender.getName() + " " + rest);
        }
    }

    private void withPlayer(String name, Consumer<Player> action) {
        Player player = server.getPlayer(name);
        if (player == null) server.print("unknown player " + name);
        else action.accept(player);
    }

    /** Disables the plugin, once, and gives what was printed. */
    public String stop() {
        disable();
        return server.takeOutput();
    }

    private void disable() {
        if (!stopped) {
            stopped = true;
            plugin.onDisable();
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: java -jar stubs/target/paper-stub.jar <plugin jar>");
            System.exit(2);
        }
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        ConsoleServer host = new ConsoleServer(new File(args[0]), new File("."));
        out.print(host.output());
        // Lines typed at a terminal are already on screen; piped lines are echoed.
        boolean echo = System.console() == null;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !host.stopped && (line = in.readLine()) != null; ) {
            if (echo) out.println("> " + line);
            out.print(host.line(line));
        }
        out.print(host.stop());
    }
}
