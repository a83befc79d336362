/*
 * Entry point of the plugin. It writes the default config if none exists, builds one HomeManager,
 * and registers one HomeCommand as both the executor of five commands and an event listener. The
 * config holds both settings and stored homes, and message lookups read it fresh each time.
 */
package it.synorio;

import java.util.Objects;

import org.bukkit.ChatColor;
import org.bukkit.plugin.java.JavaPlugin;

public final class SynoRio extends JavaPlugin {

    private HomeManager homeManager;

    @Override
    public void onEnable() {
        // Save default config
        saveDefaultConfig();

        // Initialize Manager
        this.homeManager = new HomeManager(this);

        // Register Commands and Events
        HomeCommand homeCommandExecutor = new HomeCommand(this);
        // Enabling fails with an exception if a command is not declared in the plugin descriptor.
        Objects.requireNonNull(getCommand("home")).setExecutor(homeCommandExecutor);
        Objects.requireNonNull(getCommand("homes")).setExecutor(homeCommandExecutor);
        Objects.requireNonNull(getCommand("sethome")).setExecutor(homeCommandExecutor);
        Objects.requireNonNull(getCommand("delhome")).setExecutor(homeCommandExecutor);
        Objects.requireNonNull(getCommand("synorio")).setExecutor(homeCommandExecutor);

        // Register Listeners
        getServer().getPluginManager().registerEvents(homeCommandExecutor, this);

        getLogger().info("SynoRio enabled successfully!");
    }

    @Override
    public void onDisable() {
        // Writes the in-memory config, stored homes included, back to disk.
        saveConfig();
        getLogger().info("SynoRio disabled.");
    }

    public void reloadPluginFiles() {
        // Every home change is saved at once, so reading the file again from disk keeps all stored
        // homes.
        reloadConfig();
    }

    public String getMessage(String path) {
        // A missing message shows a visible placeholder. The prefix is joined before colors are
        // translated, so the '&' codes in both are converted.
        String msg = getConfig().getString("messages." + path, "&cMissing message: " + path);
        String prefix = getConfig().getString("messages.prefix", "");
        return ChatColor.translateAlternateColorCodes('&', prefix + msg);
    }

    public String getRawMessage(String path) {
        return ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages." + path, ""));
    }

    public HomeManager getHomeManager() {
        return homeManager;
    }
}
