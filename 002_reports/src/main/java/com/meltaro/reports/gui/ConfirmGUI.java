/*
 * Asks a player to confirm deleting one report in a chest menu with a yes and a no button.
 * openConfirmMenu builds the menu and stores the report ID, plus the page and filter of the
 * reports list it came from, in a static map keyed by player UUID. The click handler takes that
 * entry out and deletes the report on yes. On either button it reopens the reports list on the
 * next tick at the stored page and filter. Buttons are recognised by a string in their persistent
 * data, not by slot, and every click and drag in the menu is cancelled.
 */
package com.meltaro.reports.gui;

import com.meltaro.reports.ConfigManager;
import com.meltaro.reports.EnterReports;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Each menu's holder is the instance that built it, which lets the handlers recognise these
 * inventories by checking the holder type.
 */
public class ConfirmGUI implements Listener, InventoryHolder {
    private Inventory inventory;
    private final UUID playerUUID;
    /**
     * The map is static, so a handler on any instance sees entries put there by menus built
     * elsewhere. Each player has at most one pending confirmation, replaced when a new menu opens
     * for them.
     */
    private static final Map<UUID, ConfirmData> confirmData = new HashMap<>();

    /**
     * Leaves playerUUID null and builds no inventory. The event handlers use only the event and
     * the static map, so they need neither.
     */
    public ConfirmGUI() {
        this.playerUUID = null;
    }

    private static class ConfirmData {
        final int reportId;
        final int page;
        final String filter;

        ConfirmData(int reportId, int page, String filter) {
            this.reportId = reportId;
            this.page = page;
            this.filter = filter;
        }
    }

    /**
     * The pending confirmation is recorded before the inventory exists, so the entry is there by
     * the time the player can click.
     */
    private ConfirmGUI(Player player, int reportId, int page, String filter) {
        this.playerUUID = player.getUniqueId();
        confirmData.put(playerUUID, new ConfirmData(reportId, page, filter));

        EnterReports plugin = EnterReports.getInstance();
        ConfigManager config = plugin.getConfigManager();

        int size = config.getConfirmMenuSize();
        // Out-of-range sizes are pulled to the chest limits, e.g. 0 becomes 9 and 63 becomes 54.
        if (size < 9) size = 9;
        if (size > 54) size = 54;

        this.inventory = Bukkit.createInventory(this, size, config.getConfirmMenuTitleComponent());

        ItemStack filler = createFillerItem();
        // The inventory is fresh, so every slot gets filler. Setting the buttons afterwards lets
        // each one replace the filler in its slot.
        for (int i = 0; i < size; i++) {
            if (inventory.getItem(i) == null) {
                inventory.setItem(i, filler);
            }
        }

        inventory.setItem(config.getConfirmYesSlot(),
                createButton(config.getConfirmYesMaterial(),
                        config.getConfirmYesNameComponent(),
                        config.getConfirmYesLoreComponents(),
                        config.getConfirmYesCustomModelData(),
                        "yes"));

        inventory.setItem(config.getConfirmNoSlot(),
                createButton(config.getConfirmNoMaterial(),
                        config.getConfirmNoNameComponent(),
                        config.getConfirmNoLoreComponents(),
                        config.getConfirmNoCustomModelData(),
                        "no"));
    }

    public static void openConfirmMenu(Player player, int reportId, int page, String filter) {
        ConfirmGUI gui = new ConfirmGUI(player, reportId, page, filter);
        player.openInventory(gui.getInventory());
    }

    private ItemStack createFillerItem() {
        EnterReports plugin = EnterReports.getInstance();
        ConfigManager config = plugin.getConfigManager();

        Material material;
        try {
            // Material.valueOf needs the exact enum constant name. Anything else, such as a
            // lower-case name, falls back to a gray glass pane.
            material = Material.valueOf(config.getConfirmFillerMaterial());
        } catch (IllegalArgumentException e) {
            material = Material.GRAY_STAINED_GLASS_PANE;
        }

        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(config.getConfirmFillerNameComponent());
            meta.lore(config.getConfirmFillerLoreComponents());

            int customModelData = config.getConfirmFillerCustomModelData();
            // Zero or a negative value leaves custom model data unset.
            if (customModelData > 0) meta.setCustomModelData(customModelData);

            item.setItemMeta(meta);
        }

        return item;
    }

    /**
     * The action string ("yes" or "no") is written under the confirm_action key. That tag is all
     * the click handler uses to decide what a click means.
     */
    private ItemStack createButton(String materialName, Component name, List<Component> lore, int customModelData, String action) {
        Material material;
        try {
            material = Material.valueOf(materialName);
        } catch (IllegalArgumentException e) {
            material = Material.PAPER;
        }

        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(name);
            // A null or empty lore list leaves the item's lore as it was.
            if (lore != null && !lore.isEmpty()) {
                meta.lore(lore);
            }
            if (customModelData > 0) {
                meta.setCustomModelData(customModelData);
            }
            meta.getPersistentDataContainer().set(new NamespacedKey(EnterReports.getInstance(), "confirm_action"),
                    PersistentDataType.STRING, action);
            item.setItemMeta(meta);
        }
        return item;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof ConfirmGUI)) return;

        // The click is cancelled before any other check. So even clicks on filler, or in the
        // player's own inventory while this menu is open, move nothing.
        event.setCancelled(true);
        if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR) return;

        ItemMeta meta = event.getCurrentItem().getItemMeta();
        if (meta == null) return;

        String action = meta.getPersistentDataContainer().get(new NamespacedKey(EnterReports.getInstance(), "confirm_action"),
                PersistentDataType.STRING);
        // Filler carries no action tag and stops here, leaving the pending entry in place.
        if (action == null) return;

        Player player = (Player) event.getWhoClicked();
        // Removing the entry means a second button click in the same menu finds nothing and only
        // closes the inventory.
        ConfirmData data = confirmData.remove(player.getUniqueId());
        if (data == null) {
            player.closeInventory();
            return;
        }

        if (action.equals("yes")) {
            EnterReports.getInstance().getReportManager().deleteReport(data.reportId);
            player.sendMessage(EnterReports.getInstance().getConfigManager().getMessageComponent("report-deleted").replaceText(b -> {
                b.matchLiteral("%id%").replacement(String.valueOf(data.reportId));
            }));

            player.closeInventory();

            // Reopening waits one tick so the new inventory opens after the close above has been
            // handled. The online check covers a player who left in between.
            Bukkit.getScheduler().runTaskLater(EnterReports.getInstance(), () -> {
                if (player.isOnline()) {
                    ReportsGUI.openReportsMenu(player, data.page, data.filter);
                }
            }, 1L);
        } else if (action.equals("no")) {
            player.closeInventory();

            Bukkit.getScheduler().runTaskLater(EnterReports.getInstance(), () -> {
                if (player.isOnline()) {
                    ReportsGUI.openReportsMenu(player, data.page, data.filter);
                }
            }, 1L);
        }
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        // Drags fire their own event, so they are blocked here apart from clicks.
        if (event.getInventory().getHolder() instanceof ConfirmGUI) {
            event.setCancelled(true);
        }
    }
}
