// Stand-in for the server API's Player: a named player of the stand-in server, with an offline-mode
// UUID made from the name, op status, permissions and the one inventory open at a time. What the
// player is sent is printed by the server.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.plugin.Plugin;

public class Player implements HumanEntity, OfflinePlayer, CommandSender {

    private final Server server;
    private final String name;
    private final UUID uniqueId;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final Inventory crafting;
    private boolean playedBefore;
    private boolean online;
    private boolean op;
    private Inventory openInventory;

    public Player(Server server, String name, boolean playedBefore) {
        this.server = server;
        this.name = name;
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.playedBefore = playedBefore;
        this.crafting = new Inventory(null, 5, "Crafting");
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    /** Set by the server on join and quit; once offline, the player has played before. */
    public void setOnline(boolean online) {
        this.online = online;
        if (!online) {
            playedBefore = true;
            openInventory = null;
        }
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /** Grants or denies one permission, overriding its plugin.yml default. */
    public void addAttachment(Plugin plugin, String permission, boolean value) {
        permissions.put(permission, value);
    }

    /** An explicit grant first, else the plugin.yml default: true, false, op or not op. */
    @Override
    public boolean hasPermission(String permission) {
        if (permissions.containsKey(permission)) {
            return permissions.get(permission);
        }
        String value = server.getPluginManager().getPermissionDefault(permission);
        switch (value) {
            case "true":
                return true;
            case "false":
                return false;
            case "not op":
                return !op;
            default:
                return op;
        }
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + message);
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        server.print("[" + name + "] (title) " + title + (title.isEmpty() || subtitle.isEmpty() ? "" : " | ") + subtitle);
    }

    public Location getLocation() {
        return new Location();
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    public boolean performCommand(String command) {
        return server.dispatchCommand(this, command);
    }

    @Override
    public InventoryView getOpenInventory() {
        return new InventoryView(openInventory != null ? openInventory : crafting);
    }

    /** Closes the inventory already open, with its event, then opens and prints this one. */
    @Override
    public void openInventory(Inventory inventory) {
        closeInventory();
        openInventory = inventory;
        server.show(this);
    }

    @Override
    public void closeInventory() {
        if (openInventory != null) {
            server.getPluginManager().callEvent(new InventoryCloseEvent(this));
            openInventory = null;
        }
    }
}
