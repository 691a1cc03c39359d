// Stand-in for the server API's PluginManager: loads plug-in jars or class folders as a server does
// (plugin.yml, a class loader, the main class), enables and disables them, and passes events to the
// @EventHandler methods of registered listeners.
package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

    private record Handler(Listener listener, Method method) {
    }

    private final Server server;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    public PluginManager(Server server) {
        this.server = server;
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    /** Adds a plug-in that the stand-in server provides itself, such as Vault. */
    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    /**
     * Reads plugin.yml from the jar or folder, loads its main class, gives it the data folder
     * plugins/NAME/ and registers its commands and permission defaults.
     */
    public JavaPlugin loadPlugin(File file) throws IOException, ReflectiveOperationException {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
        URL descriptionUrl = loader.findResource("plugin.yml");
        if (descriptionUrl == null) {
            throw new IOException(file + " holds no plugin.yml");
        }
        PluginDescriptionFile description;
        try (InputStream in = descriptionUrl.openStream()) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.init(server, description, new File(server.getRoot(), "plugins/" + description.getName()), loader);
        description.getCommands().forEach((name, keys) ->
                server.registerCommand(name, new PluginCommand((String) keys.get("usage"))));
        description.getPermissions().forEach((name, keys) ->
                permissionDefaults.put(name, String.valueOf(keys.getOrDefault("default", "op"))));
        plugins.put(description.getName(), plugin);
        return plugin;
    }

    public void enablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).onEnable();
    }

    public void disablePlugins() {
        for (Plugin plugin : plugins.values()) {
            if (plugin instanceof JavaPlugin) {
                ((JavaPlugin) plugin).onDisable();
            }
        }
        handlers.clear();
    }

    /** A permission's plugin.yml default; undeclared permissions default to op, as on a server. */
    public String getPermissionDefault(String permission) {
        return permissionDefaults.getOrDefault(permission, "op");
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Handler(listener, method));
            }
        }
    }

    /** Calls every handler whose parameter accepts the event; an exception is logged, as on a server. */
    public void callEvent(Event event) {
        for (Handler handler : new ArrayList<>(handlers)) {
            if (handler.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (InvocationTargetException | IllegalAccessException e) {
                    server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName(),
                            e instanceof InvocationTargetException ? e.getCause() : e);
                }
            }
        }
    }
}
