// Stand-in for the Paper API: an item's display name, lore, custom model data and persistent data.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta {
    private final PersistentDataContainer data = new PersistentDataContainer();
    private Component displayName;
    private List<Component> lore = new ArrayList<>();
    private Integer customModelData;

    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    public void lore(List<Component> lore) {
        this.lore = lore == null ? new ArrayList<>() : new ArrayList<>(lore);
    }

    public void setCustomModelData(Integer customModelData) {
        this.customModelData = customModelData;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    /** The name in quotes, the model data if set, then the lore lines. */
    public String describe() {
        PlainTextComponentSerializer plain = PlainTextComponentSerializer.plainText();
        StringBuilder text = new StringBuilder("\"" + (displayName == null ? "" : plain.serialize(displayName)) + "\"");
        if (customModelData != null) text.append(" model ").append(customModelData);
        for (Component line : lore) text.append(" | ").append(plain.serialize(line));
        return text.toString();
    }
}
