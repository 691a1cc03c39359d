// Stand-in for the server API's Event: what the plug-in manager hands to @EventHandler methods.
package org.bukkit.event;

public abstract class Event {
}
