// Stand-in for the Bukkit server API, written from the plug-in's calls.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads the plug-in that plugin.yml names, with one player, Steve, in the world "world", runs a
 * scheduler of 20 ticks a second and takes the lines of the README; it prints what Steve sees.
 */
public class Server {
    public final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    /** Each task's next tick and period; a period of 0 runs it once. */
    private final Map<BukkitRunnable, long[]> tasks = new ConcurrentHashMap<>();
    private final JavaPlugin plugin;
    private final Player player;
    private long tick;
    private boolean running = true;

    @SuppressWarnings("unchecked")
    public Server(File root, PrintStream out) throws ReflectiveOperationException {
        this.out = out;
        Map<String, Object> description = new Yaml().load(Server.class.getClassLoader().getResourceAsStream("plugin.yml"));
        plugin = JavaPlugin.load(this, description, root);
        plugin.onEnable();
        player = new Player("Steve", new Location(Bukkit.getWorld("world"), 0.5, 64, 0.5, 0, 0), out);
        ((Map<String, Map<String, Object>>) description.get("permissions")).forEach((node, entry) -> {
            // Only a default of true grants a node; Bukkit's op and not op defaults grant nothing
            // here.
            if (Boolean.TRUE.equals(entry.get("default"))) player.permissions.add(node);
        });
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /** A delay of 0 runs it on the next tick, as a delay of 1 does. */
    public void schedule(BukkitRunnable task, long delay, long period) {
        tasks.put(task, new long[] {tick + Math.max(delay, 1), period});
    }

    /** Runs the tasks that are due. */
    public void tick() {
        tick++;
        tasks.keySet().removeIf(BukkitRunnable::isCancelled);
        tasks.forEach((task, time) -> {
            if (time[0] > tick || task.isCancelled()) return;
            if (time[1] > 0) time[0] += time[1];
            else task.cancel();
            task.run();
        });
    }

    /** Takes one line: a command, console, click, move, perm, quit, or else chat. */
    public void line(String line) throws InterruptedException {
        if (!running) return;
        String[] words = line.trim().split(" +");
        switch (words[0]) {
            case "console" -> command(message -> out.println("console: " + message), words, 1);
            case "click" -> click(Integer.parseInt(words[1]), ClickType.valueOf(words[2]));
            case "move" -> player.location = new Location(player.location.getWorld(), Double.parseDouble(words[1]),
                    Double.parseDouble(words[2]), Double.parseDouble(words[3]), player.location.getYaw(), player.location.getPitch());
            case "perm" -> {
                boolean held = player.permissions.remove(words[1]);
                if (!held) player.permissions.add(words[1]);
                out.println((held ? "permission taken: " : "permission given: ") + words[1]);
            }
            case "quit" -> stop();
            default -> {
                if (line.startsWith("/")) command(player, words, 0);
                else chat(line);
            }
        }
    }

    private void command(CommandSender sender, String[] words, int at) {
        String label = words[at].replaceFirst("^/", "").toLowerCase();
        PluginCommand command = plugin.getCommand(label);
        if (command == null) sender.sendMessage("Unknown command: " + label);
        else command.execute(sender, label, Arrays.copyOfRange(words, at + 1, words.length));
    }

    private void click(int slot, ClickType click) {
        Inventory inventory = player.inventory;
        if (inventory == null) {
            out.println("no inventory open");
            return;
        }
        ItemStack item = inventory.getItem(slot);
        InventoryClickEvent event = new InventoryClickEvent(inventory, player, item, click);
        pluginManager.callEvent(event);
        if (!event.isCancelled() && item != null) {
            inventory.setItem(slot, null);
            out.println("picked up: " + item);
        }
    }

    /** The chat event is fired on a thread of its own, as a player's connection would. */
    private void chat(String message) throws InterruptedException {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message);
        Thread thread = new Thread(() -> pluginManager.callEvent(event));
        thread.start();
        // Unlike Bukkit, the line waits for the handler to finish, so the output keeps its order.
        thread.join();
        if (!event.isCancelled()) out.println("chat: <Steve> " + message);
    }

    /** The player leaves, the plug-in is disabled and the server stops. */
    private void stop() {
        running = false;
        player.online = false;
        pluginManager.callEvent(new PlayerQuitEvent(player));
        plugin.onDisable();
    }

    /** Starts in the working folder and reads lines from standard input until quit or its end. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in)).lines().forEach(lines::add);
            lines.add("quit");
        });
        reader.setDaemon(true);
        reader.start();
        while (server.running) {
            for (String line; (line = lines.poll()) != null; ) {
                try {
                    server.line(line);
                } catch (RuntimeException e) {
                    System.out.println("error: " + e);
                }
            }
            server.tick();
            Thread.sleep(50);
        }
    }
}
