// Stand-in for the Paper API: the owner of a menu, by which listeners tell menus apart.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
