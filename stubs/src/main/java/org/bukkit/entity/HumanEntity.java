// Stand-in for the server API's HumanEntity: the part of a player that holds inventories.
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public interface HumanEntity {

    InventoryView getOpenInventory();

    void openInventory(Inventory inventory);

    void closeInventory();
}
