// Stand-in for the Bukkit server API, written from the plug-in's calls.
package org.bukkit.entity;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

/** The one player. What it gets is printed; the public fields are the server's side. */
public class Player implements CommandSender {
    private final UUID uuid;
    private final PrintStream out;
    public final Set<String> permissions = new HashSet<>();
    public Location location;
    public boolean online = true;
    public Inventory inventory;

    public Player(String name, Location location, PrintStream out) {
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = location;
        this.out = out;
    }

    /**
     * Only this set is checked, unlike Bukkit, where operator status and permission defaults also
     * count.
     */
    public boolean hasPermission(String node) {
        return permissions.contains(node);
    }

    public Location getLocation() {
        return location;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public boolean isOnline() {
        return online;
    }

    @Override
    public void sendMessage(String message) {
        out.println("message: " + message);
    }

    /**
     * Always succeeds here, unlike Bukkit, where teleport returns whether it happened.
     */
    public void teleport(Location to) {
        location = to;
        out.println("teleport: " + to);
    }

    public void openInventory(Inventory inventory) {
        this.inventory = inventory;
        out.println("inventory: " + inventory);
    }

    public void closeInventory() {
        inventory = null;
    }
}
