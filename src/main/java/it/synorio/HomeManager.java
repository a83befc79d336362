/*
 * Stores each player's homes in the plugin's main config under "homes.<uuid>.<lower-cased name>",
 * as a world name, coordinates, yaw and pitch, and saves the file after each change. Reads rebuild
 * Location objects from the config on every call, in config key order, and skip entries with no
 * world name or whose world is not loaded. Teleports either happen at once or run as a
 * once-per-second task kept in pendingTeleports. That task is cancelled by movement, by quitting
 * or by a new request. The menu lists homes in getHomes order, so slot i holds the i-th home.
 */
package it.synorio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class HomeManager {

    private final SynoRio plugin;
    /**
     * Holds at most one task per player, because startTeleportSequence cancels any earlier task
     * before storing a new one.
     */
    private final Map<UUID, BukkitTask> pendingTeleports = new HashMap<>();

    public HomeManager(SynoRio plugin) {
        this.plugin = plugin;
    }

    /**
     * Tiers are checked from highest to lowest, so a player with both staff and vip permissions
     * gets the staff limit; 5, 4 and 2 apply only when the config key is absent.
     */
    public int getMaxHomes(Player player) {
        if (player.hasPermission("synorio.limit.staff")) {
            return plugin.getConfig().getInt("limits.staff", 5);
        } else if (player.hasPermission("synorio.limit.vip")) {
            return plugin.getConfig().getInt("limits.vip", 4);
        } else {
            return plugin.getConfig().getInt("limits.default", 2);
        }
    }

    public Map<String, Location> getHomes(Player player) {
        Map<String, Location> homes = new LinkedHashMap<>();
        // Homes are keyed by the UUID string, so each player's names are separate from everyone
        // else's.
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("homes." + player.getUniqueId());
        if (section == null) return homes;

        // getKeys(false) yields only the home names, not their nested fields.
        for (String key : section.getKeys(false)) {
            String worldName = section.getString(key + ".world");
            if (worldName == null) continue;
            World world = Bukkit.getWorld(worldName);
            // Homes whose world is missing or not loaded are skipped rather than failing, so every
            // caller sees them as absent.
            if (world == null) continue;

            double x = section.getDouble(key + ".x");
            double y = section.getDouble(key + ".y");
            double z = section.getDouble(key + ".z");
            float yaw = (float) section.getDouble(key + ".yaw");
            float pitch = (float) section.getDouble(key + ".pitch");

            // Lower-cased again so that keys edited by hand in mixed case still match the lookup
            // in getHome.
            homes.put(key.toLowerCase(), new Location(world, x, y, z, yaw, pitch));
        }
        return homes;
    }

    public Optional<Location> getHome(Player player, String name) {
        // Rebuilds the whole map for each lookup; the name is lower-cased to match the keys above.
        return Optional.ofNullable(getHomes(player).get(name.toLowerCase()));
    }

    public void setHome(Player player, String name, Location loc) {
        String path = "homes." + player.getUniqueId() + "." + name.toLowerCase();
        // Throws before anything is written if the location has no world.
        plugin.getConfig().set(path + ".world", Objects.requireNonNull(loc.getWorld()).getName());
        plugin.getConfig().set(path + ".x", loc.getX());
        plugin.getConfig().set(path + ".y", loc.getY());
        plugin.getConfig().set(path + ".z", loc.getZ());
        plugin.getConfig().set(path + ".yaw", loc.getYaw());
        plugin.getConfig().set(path + ".pitch", loc.getPitch());
        plugin.saveConfig();
    }

    public void deleteHome(Player player, String name) {
        // Setting the section to null removes the home together with all its fields.
        plugin.getConfig().set("homes." + player.getUniqueId() + "." + name.toLowerCase(), null);
        plugin.saveConfig();
    }

    /**
     * Callers check the new name first; if it already existed, setHome would overwrite its fields.
     * Delete and set each save the file, so a rename writes it twice.
     */
    public void renameHome(Player player, String oldName, String newName) {
        Optional<Location> locOpt = getHome(player, oldName);
        if (locOpt.isPresent()) {
            deleteHome(player, oldName);
            setHome(player, newName, locOpt.get());
        }
    }

    public void startTeleportSequence(Player player, String homeName, Location targetLoc) {
        // Cancelling first means a second request replaces a running countdown instead of running
        // beside it.
        cancelTeleport(player);

        int delay = plugin.getConfig().getInt("teleport-delay", 3);
        // A delay of zero or less, or the admin permission, teleports at once with no movement
        // check.
        if (delay <= 0 || player.hasPermission("synorio.admin")) {
            player.teleport(targetLoc);
            player.sendMessage(plugin.getMessage("teleport-success").replace("%home%", homeName));
            return;
        }

        player.sendMessage(plugin.getMessage("teleport-starting").replace("%seconds%", String.valueOf(delay)));
        // Cloned so the start point stays fixed while the player's live location changes.
        Location initialLoc = player.getLocation().clone();

        BukkitTask task = new BukkitRunnable() {
            // With delay 3 the task runs at ticks 0, 20, 40 and 60 with countdown 3, 2, 1 and 0,
            // and teleports on the fourth run, about three seconds after the start.
            int countdown = delay;

            @Override
            public void run() {
                if (!player.isOnline()) {
                    cancelTeleport(player);
                    return;
                }

                // Check if player moved
                Location currentLoc = player.getLocation();
                // The world check comes first because Bukkit's distanceSquared throws for
                // locations in different worlds. A squared distance of 0.05 is about 0.22 blocks.
                // Turning the head changes only yaw and pitch, so it does not cancel.
                if (initialLoc.getWorld() != currentLoc.getWorld() || initialLoc.distanceSquared(currentLoc) > 0.05) {
                    player.sendMessage(plugin.getMessage("teleport-cancelled"));
                    cancelTeleport(player);
                    return;
                }

                if (countdown <= 0) {
                    player.teleport(targetLoc);
                    player.sendMessage(plugin.getMessage("teleport-success").replace("%home%", homeName));
                    // The entry is dropped before the task stops itself, so a later cancelTeleport
                    // finds nothing to cancel.
                    pendingTeleports.remove(player.getUniqueId());
                    this.cancel();
                    return;
                }

                countdown--;
            }
        }.runTaskTimer(plugin, 0L, 20L);

        // The first run happens on a later scheduler tick, never during this call, so the entry is
        // in place before the task can remove it.
        pendingTeleports.put(player.getUniqueId(), task);
    }

    /**
     * Does nothing when the player has no pending task.
     */
    public void cancelTeleport(Player player) {
        BukkitTask task = pendingTeleports.remove(player.getUniqueId());
        if (task != null) {
            task.cancel();
        }
    }

    public void openGUI(Player player) {
        // Bukkit requires the size to be a multiple of 9, up to 54.
        int size = plugin.getConfig().getInt("gui.size", 27);
        // Must match the title check in HomeCommand's click handler, which identifies the menu
        // only by this text.
        String title = ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("gui.title", "&6Your Homes"));
        Inventory gui = Bukkit.createInventory(null, size, title);

        Map<String, Location> homes = getHomes(player);
        int maxHomes = getMaxHomes(player);
        List<String> homeNames = new ArrayList<>(homes.keySet());

        Material homeMat;
        try {
            // Material.valueOf is case-sensitive, so an unknown or lower-case name falls back to
            // the default instead of failing the menu.
            homeMat = Material.valueOf(plugin.getConfig().getString("items.home.material", "PLAYER_HEAD"));
        } catch (IllegalArgumentException e) {
            homeMat = Material.PLAYER_HEAD;
        }

        Material emptyMat;
        try {
            emptyMat = Material.valueOf(plugin.getConfig().getString("items.empty.material", "GRAY_STAINED_GLASS_PANE"));
        } catch (IllegalArgumentException e) {
            emptyMat = Material.GRAY_STAINED_GLASS_PANE;
        }

        // Homes fill the first slots, then panes fill up to maxHomes, and the rest stay blank. For
        // example, size 27 with 2 homes and max 4 gives heads in slots 0 and 1, panes in 2 and 3,
        // and nothing in 4 to 26. Homes past the size are not shown.
        for (int i = 0; i < size; i++) {
            if (i < homeNames.size()) {
                // Occupied slot
                String name = homeNames.get(i);
                Location loc = homes.get(name);
                ItemStack head = new ItemStack(homeMat);
                ItemMeta meta = head.getItemMeta();
                // Only skull items get the player's face; other materials keep their plain look.
                if (meta instanceof SkullMeta skullMeta) {
                    skullMeta.setOwningPlayer(player);
                }
                // The click handler strips this gold color to get the home name back.
                meta.setDisplayName(ChatColor.GOLD + name);

                List<String> lore = new ArrayList<>();
                List<String> configLore = plugin.getConfig().getStringList("messages.gui-home-lore");
                for (String line : configLore) {
                    lore.add(ChatColor.translateAlternateColorCodes('&', 
                        line.replace("%world%", Objects.requireNonNull(loc.getWorld()).getName())
                            .replace("%x%", String.valueOf(loc.getBlockX()))
                            .replace("%y%", String.valueOf(loc.getBlockY()))
                            .replace("%z%", String.valueOf(loc.getBlockZ()))
                    ));
                }
                meta.setLore(lore);
                head.setItemMeta(meta);
                gui.setItem(i, head);
            } else if (i < maxHomes) {
                // Unoccupied but accessible slot
                ItemStack empty = new ItemStack(emptyMat);
                ItemMeta meta = empty.getItemMeta();
                if (meta != null) {
                    // Raw messages carry no prefix and are empty when missing, so the pane name
                    // holds only the configured text.
                    meta.setDisplayName(plugin.getRawMessage("gui-empty-slot"));
                    empty.setItemMeta(meta);
                }
                gui.setItem(i, empty);
            }
        }

        player.openInventory(gui);
    }
}
