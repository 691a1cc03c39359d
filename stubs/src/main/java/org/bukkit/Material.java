// Stand-in for the server API's Material: the item types the plug-in uses, and AIR.
package org.bukkit;

public enum Material {
    AIR,
    BARRIER,
    BOOK,
    GOLD_INGOT,
    GOLDEN_HELMET,
    GRAY_STAINED_GLASS_PANE,
    IRON_INGOT,
    PAPER,
    WRITABLE_BOOK
}
