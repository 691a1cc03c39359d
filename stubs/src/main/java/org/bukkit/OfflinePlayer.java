// Stand-in for the server API's OfflinePlayer: a player known by name, online or not.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {

    UUID getUniqueId();

    String getName();

    boolean hasPlayedBefore();

    boolean isOnline();

    /** The online player, or null while offline. */
    Player getPlayer();
}
