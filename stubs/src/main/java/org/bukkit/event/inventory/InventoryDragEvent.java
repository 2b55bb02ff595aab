// Stand-in for the Paper API: an item dragged across the open menu.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public class InventoryDragEvent extends InventoryInteractEvent {
    public InventoryDragEvent(Inventory inventory, Player player) {
        super(inventory, player);
    }
}
