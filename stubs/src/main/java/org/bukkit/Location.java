// Stand-in for the server API's Location. The stand-in server has no world, so it holds nothing.
package org.bukkit;

public class Location {
}
