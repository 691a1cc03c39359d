// Stand-in for the server API's InventoryHolder: what owns an inventory (menus pass null).
package org.bukkit.inventory;

public interface InventoryHolder {
}
