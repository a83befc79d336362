/*
 * Routes five commands through one executor by command name, gating each behind a permission and
 * leaving storage, teleporting and menu building to the plugin's HomeManager. The same object
 * listens for clicks in the homes menu and tells that menu apart from other inventories by its
 * configured title. A left click teleports, a right click deletes and a shift-left click starts a
 * rename. A rename records the chosen home in renamingState. The player's next chat line is then
 * taken on the async chat thread, checked there, and passed to a main-thread task that checks for
 * a name clash and renames. Quitting clears any pending rename and cancels any pending teleport.
 */
package it.synorio;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Handles /home, /homes, /sethome, /delhome and /synorio, plus the GUI clicks and chat input
 * that the home menu depends on. Home names are compared in lower case throughout, because the
 * manager stores them lower-cased.
 */
public class HomeCommand implements CommandExecutor, Listener {

    /**
     * Every message and config value is read through this on each call, so /synorio reload takes
     * effect without rebuilding this object.
     */
    private final SynoRio plugin;
    /**
     * Maps a player to the home they chose to rename from the GUI. While an entry exists, that
     * player's next chat line is used as the new name and is not broadcast. The entry is removed
     * on use or when the player quits. The chat thread reads it too, so the map is concurrent.
     */
    private final Map<UUID, String> renamingState = new ConcurrentHashMap<>();

    public HomeCommand(SynoRio plugin) {
        this.plugin = plugin;
    }

    /**
     * Returns true for every handled command, even on failure, so Bukkit does not print the usage
     * text; false is returned only for a command name no branch knows.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getMessage("only-players"));
            return true;
        }

        // The registered command name is used rather than the typed label, so aliases reach the
        // same branch.
        String cmd = command.getName().toLowerCase();

        // The admin command is checked first, so holding synorio.use never grants reload.
        if (cmd.equals("synorio")) {
            if (!player.hasPermission("synorio.admin")) {
                player.sendMessage(plugin.getMessage("no-permission"));
                return true;
            }
            // Any first argument other than reload, or none at all, falls through to the version
            // line.
            if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
                plugin.reloadPluginFiles();
                player.sendMessage(plugin.getMessage("plugin-reloaded"));
                return true;
            }
            player.sendMessage(ChatColor.GOLD + "SynoRio v1.0.0 - Use /synorio reload");
            return true;
        }

        if (cmd.equals("home") || cmd.equals("homes")) {
            if (!player.hasPermission("synorio.use")) {
                player.sendMessage(plugin.getMessage("no-permission"));
                return true;
            }

            // With no argument the menu opens; arguments after the first are ignored in every
            // branch.
            if (args.length == 0) {
                plugin.getHomeManager().openGUI(player);
                return true;
            }

            String homeName = args[0];
            // getHome lower-cases the name, so "/home Base" finds a home stored as "base", while
            // homeName keeps the typed casing for the message.
            Optional<Location> locOpt = plugin.getHomeManager().getHome(player, homeName);
            if (locOpt.isEmpty()) {
                player.sendMessage(plugin.getMessage("home-not-found").replace("%home%", homeName));
                return true;
            }

            // The delay, the movement check and the admin bypass all live in
            // startTeleportSequence.
            plugin.getHomeManager().startTeleportSequence(player, homeName, locOpt.get());
            return true;
        }

        if (cmd.equals("sethome")) {
            if (!player.hasPermission("synorio.sethome")) {
                player.sendMessage(plugin.getMessage("no-permission"));
                return true;
            }
            // A period would split the name into nested config paths.
            if (args.length == 0 || args[0].contains(".")) {
                player.sendMessage(plugin.getMessage("name-invalid"));
                return true;
            }

            String homeName = args[0];
            // Counts characters, so a 17-character name is refused and a 16-character one is
            // accepted.
            if (homeName.length() > 16) {
                player.sendMessage(plugin.getMessage("name-too-long"));
                return true;
            }

            // Check current limit
            Map<String, Location> currentHomes = plugin.getHomeManager().getHomes(player);
            int max = plugin.getHomeManager().getMaxHomes(player);
            // Overwriting an existing home is allowed even at the limit. For example, with max 2
            // and homes "a" and "b", /sethome B replaces b but /sethome c is refused. Homes in
            // worlds that are not loaded are left out of getHomes, so they do not count toward the
            // size.
            if (!currentHomes.containsKey(homeName.toLowerCase()) && currentHomes.size() >= max) {
                player.sendMessage(plugin.getMessage("limit-reached").replace("%limit%", String.valueOf(max)));
                return true;
            }

            // setHome stores the key lower-cased, while the confirmation echoes the name as typed.
            plugin.getHomeManager().setHome(player, homeName, player.getLocation());
            player.sendMessage(plugin.getMessage("home-created").replace("%home%", homeName));
            return true;
        }

        if (cmd.equals("delhome")) {
            if (!player.hasPermission("synorio.delhome")) {
                player.sendMessage(plugin.getMessage("no-permission"));
                return true;
            }
            if (args.length == 0) {
                player.sendMessage(plugin.getMessage("name-invalid"));
                return true;
            }

            String homeName = args[0];
            if (plugin.getHomeManager().getHome(player, homeName).isEmpty()) {
                player.sendMessage(plugin.getMessage("home-not-found").replace("%home%", homeName));
                return true;
            }

            plugin.getHomeManager().deleteHome(player, homeName);
            player.sendMessage(plugin.getMessage("home-deleted").replace("%home%", homeName));
            return true;
        }

        // Reached only for a command name that none of the branches above match.
        return false;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Built with the same key and default as openGUI, so the two must change together; any
        // other inventory with this exact title is treated as the menu.
        String title = ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("gui.title", "&6Your Homes"));
        if (!event.getView().getTitle().equals(title)) return;

        // Cancelled before the other checks, so clicks on panes or blank slots cannot move items
        // either.
        event.setCancelled(true); // Prevent moving items!

        if (!(event.getWhoClicked() instanceof Player player)) return;
        ItemStack current = event.getCurrentItem();
        // Empty-slot panes carry a display name too; it normally matches no home, so the lookup
        // below returns empty and the click does nothing.
        if (current == null || !current.hasItemMeta() || !current.getItemMeta().hasDisplayName()) return;

        // The display name includes colors; stripping them gives the home name.
        String homeName = ChatColor.stripColor(current.getItemMeta().getDisplayName());
        
        // Find current action
        ClickType click = event.getClick();

        // Looking the home up again covers a menu that has gone stale, such as a home deleted by
        // command while the menu was open.
        Optional<Location> locOpt = plugin.getHomeManager().getHome(player, homeName);
        if (locOpt.isEmpty()) return;

        // Other click types, such as shift-right or number keys, do nothing beyond the
        // cancellation.
        if (click == ClickType.LEFT) {
            player.closeInventory();
            plugin.getHomeManager().startTeleportSequence(player, homeName, locOpt.get());
        } else if (click == ClickType.RIGHT) {
            plugin.getHomeManager().deleteHome(player, homeName);
            player.sendMessage(plugin.getMessage("home-deleted").replace("%home%", homeName));
            // Reopening rebuilds the menu from the stored homes, so the deleted head disappears at
            // once.
            plugin.getHomeManager().openGUI(player);
        } else if (click == ClickType.SHIFT_LEFT) {
            player.closeInventory();
            // A second shift-left click before typing replaces the pending home, since the map
            // keeps one entry per player.
            renamingState.put(player.getUniqueId(), homeName);
            player.sendMessage(plugin.getMessage("gui-enter-rename").replace("%home%", homeName));
        }
    }

    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        // This event runs off the main thread; the map is concurrent.
        if (!renamingState.containsKey(uuid)) return;

        // Cancelling keeps the typed name out of public chat.
        event.setCancelled(true);
        // Removed before any checks, so any reply, valid or not, ends rename mode; each attempt
        // needs a new shift-left click.
        String oldHomeName = renamingState.remove(uuid);
        String newHomeName = event.getMessage().trim();

        // Either cancel word ends the rename with the name-invalid message; no separate message is
        // sent.
        if (newHomeName.equalsIgnoreCase("cancel") || newHomeName.equalsIgnoreCase("annulla")) {
            player.sendMessage(plugin.getMessage("name-invalid"));
            return;
        }

        // The message is trimmed first, so only inner spaces are caught here; periods are refused
        // for the same config-path reason as in sethome.
        if (newHomeName.isEmpty() || newHomeName.contains(" ") || newHomeName.contains(".")) {
            player.sendMessage(plugin.getMessage("name-invalid"));
            return;
        }

        if (newHomeName.length() > 16) {
            player.sendMessage(plugin.getMessage("name-too-long"));
            return;
        }

        // The homes are read, written and saved on the main thread, on the next tick.
        new BukkitRunnable() {
            @Override
            public void run() {
                // The clash check ignores case, so renaming "base" to "Base" is refused because
                // getHome("Base") finds "base".
                if (plugin.getHomeManager().getHome(player, newHomeName).isPresent()) {
                    player.sendMessage(plugin.getMessage("name-already-exists").replace("%home%", newHomeName));
                    return;
                }

                // renameHome reads the old home again at this point, so it moves whatever location
                // is stored now.
                plugin.getHomeManager().renameHome(player, oldHomeName, newHomeName);
                player.sendMessage(plugin.getMessage("home-renamed").replace("%home%", newHomeName));
            }
        }.runTask(plugin);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Without this, a stale entry would swallow the first chat line after the same player
        // rejoins; cancelTeleport also stops the repeating countdown task.
        renamingState.remove(event.getPlayer().getUniqueId());
        plugin.getHomeManager().cancelTeleport(event.getPlayer());
    }
}
