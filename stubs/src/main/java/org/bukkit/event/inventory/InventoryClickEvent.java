// Stand-in for the Paper API: a left or right click on a slot of the open menu.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
    private final int slot;
    private final boolean rightClick;

    public InventoryClickEvent(Inventory inventory, Player player, int slot, boolean rightClick) {
        super(inventory, player);
        this.slot = slot;
        this.rightClick = rightClick;
    }

    public ItemStack getCurrentItem() {
        return getInventory().getItem(slot);
    }

    public boolean isLeftClick() {
        return !rightClick;
    }

    public boolean isRightClick() {
        return rightClick;
    }
}
