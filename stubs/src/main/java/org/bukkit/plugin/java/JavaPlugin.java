// Stand-in for the Bukkit server API, written from the plug-in's calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Logger logger = Logger.getAnonymousLogger();
    private Server server;
    private Path configFile;
    private Map<String, Object> data;
    private ConfigurationSection config;

    public void onEnable() {
    }

    public void onDisable() {
    }

    /** Creates the main class that plugin.yml names, with its data folder plugins/<name>/ under root. */
    @SuppressWarnings("unchecked")
    public static JavaPlugin load(Server server, Map<String, Object> description, File root) throws ReflectiveOperationException {
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
        String name = (String) description.get("name");
        plugin.server = server;
        plugin.configFile = root.toPath().resolve("plugins").resolve(name).resolve("config.yml");
        ((Map<String, Map<String, Object>>) description.get("commands")).forEach((label, entry) -> {
            PluginCommand command = new PluginCommand(label, (String) entry.get("usage"));
            plugin.commands.put(label, command);
            ((List<String>) entry.getOrDefault("aliases", List.of())).forEach(alias -> plugin.commands.put(alias, command));
        });
        plugin.logger.setUseParentHandlers(false);
        plugin.logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                server.out.println("[" + name + "] " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return plugin;
    }

    public Server getServer() {
        return server;
    }

    public Logger getLogger() {
        return logger;
    }

    /** Null for a command that plugin.yml does not declare. */
    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    public ConfigurationSection getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        try {
            // A read failure throws here, unlike Bukkit, which logs it and carries on with an
            // empty configuration.
            data = Files.exists(configFile) ? new Yaml().load(Files.readString(configFile)) : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // No defaults from the jar's config.yml are attached, unlike Bukkit, so a key removed from
        // the file reads as missing.
        if (data == null) data = new LinkedHashMap<>();
        config = new ConfigurationSection(data);
    }

    public void saveConfig() {
        getConfig();
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try {
            Files.createDirectories(configFile.getParent());
            Files.writeString(configFile, new Yaml(options).dump(data));
        } catch (IOException e) {
            // A failed write throws here, unlike Bukkit, which logs it.
            throw new UncheckedIOException(e);
        }
    }

    /** Copies the jar's config.yml to the data folder when it is not there. */
    public void saveDefaultConfig() {
        if (Files.exists(configFile)) return;
        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            Files.createDirectories(configFile.getParent());
            Files.copy(in, configFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
