// Stand-in for the Paper API: a chest menu with a title, its holder and one item per slot.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public class Inventory {
    private final InventoryHolder holder;
    private final Component title;
    private final ItemStack[] items;

    public Inventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.title = title;
        this.items = new ItemStack[size];
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }

    /** The plain title, then a line per slot; identical neighbouring slots share a line. */
    public String describe() {
        StringBuilder text = new StringBuilder("\"" + PlainTextComponentSerializer.plainText().serialize(title) + "\", "
                + items.length + " slots");
        for (int first = 0; first < items.length; ) {
            String item = items[first] == null ? "empty" : items[first].describe();
            int last = first;
            while (last + 1 < items.length && item.equals(items[last + 1] == null ? "empty" : items[last + 1].describe())) last++;
            text.append("\n  ").append(first == last ? first : first + "-" + last).append(": ").append(item);
            first = last + 1;
        }
        return text.toString();
    }
}
