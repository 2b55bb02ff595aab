/*
 * Shows reports as items in a 45-slot paged menu and lets players act on them by clicking.
 * openReportsMenu builds a new holder for a page and an optional target filter. It puts one item
 * per report into the configured slots, fills the rest and adds wrapping arrows when there are
 * several pages. The shown page and filter are kept per player in static maps so clicks can
 * rebuild the menu. A left click on a report deletes it, directly or through ConfirmGUI, and a
 * right click runs a configured command filled with the report's details.
 */
package com.meltaro.reports.gui;

import com.meltaro.reports.ConfigManager;
import com.meltaro.reports.EnterReports;
import com.meltaro.reports.models.Report;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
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

public class ReportsGUI implements Listener, InventoryHolder {
    private Inventory inventory;
    /**
     * Holds the page the caller asked for, which initializeItems clamps into the valid range
     * before use.
     */
    private int currentPage = 1;
    /**
     * Holds the target name whose reports are shown, or null for all reports.
     */
    private String filterTarget = null;

    private static final int INVENTORY_SIZE = 45;
    /**
     * Both maps are static and keyed by player UUID. They carry each player's page and filter from
     * the menu that was opened to a later click handled by another instance.
     */
    private static final Map<UUID, Integer> playerPages = new HashMap<>();
    private static final Map<UUID, String> playerFilters = new HashMap<>();

    /**
     * Opens the first page with no filter.
     */
    public static void openReportsMenu(Player player) {
        openReportsMenu(player, 1, null);
    }

    public static void openReportsMenu(Player player, int page, String filterTarget) {
        ReportsGUI gui = new ReportsGUI();
        gui.currentPage = page;
        gui.filterTarget = filterTarget;

        // The filter is stored as given, so a null entry later means the unfiltered list.
        playerFilters.put(player.getUniqueId(), filterTarget);

        gui.initializeItems();
        // Remember the page after clamping so navigation offsets apply to the page actually shown
        playerPages.put(player.getUniqueId(), gui.currentPage);
        player.openInventory(gui.getInventory());
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /**
     * Rebuilds the whole inventory from the manager's current reports, so a menu reflects the
     * reports as they were when it opened.
     */
    public void initializeItems() {
        EnterReports plugin = EnterReports.getInstance();
        ConfigManager config = plugin.getConfigManager();

        List<Report> allReports;
        if (filterTarget != null) {
            allReports = plugin.getReportManager().getReportsByTarget(filterTarget);
        } else {
            // Without a filter the manager's sorted list is used. A filtered list keeps whatever
            // order getReportsByTarget returns.
            allReports = plugin.getReportManager().getSortedReports();
        }

        int maxPages = config.getMaxPages();
        List<Integer> reportSlots = config.getReportSlots();
        // Reports per page equals the number of configured slots, so the slot list decides both
        // the layout and the paging.
        int reportsPerPage = reportSlots.size();

        // For example, 20 reports over 7 slots give ceil(20 / 7) = 3 pages.
        int totalPages = (int) Math.ceil((double) allReports.size() / reportsPerPage);

        // A positive max-pages setting caps the count, and zero or less means no cap. With the
        // example above and a cap of 2, the menu stops after report 14 and later reports are never
        // shown.
        if (maxPages > 0 && totalPages > maxPages) totalPages = maxPages;
        // An empty list still yields one page, so the title and filler are built.
        if (totalPages < 1) totalPages = 1;

        // Requests past either end are pulled back, e.g. page 5 of 3 shows page 3 and page 0 shows
        // page 1.
        if (currentPage > totalPages) currentPage = totalPages;
        else if (currentPage < 1) currentPage = 1;

        // A copy is needed because the title lambda requires an effectively final value.
        int total = totalPages;

        Component title = config.getMenuTitleComponent()
                .replaceText(b -> b.matchLiteral("%page%").replacement(Component.text(currentPage)))
                .replaceText(b -> b.matchLiteral("%total_pages%").replacement(Component.text(total)));

        this.inventory = Bukkit.createInventory(this, INVENTORY_SIZE, title);

        // Page 2 with 7 slots covers list indices 7 to 13, and the last page stops at the end of
        // the list.
        int startIndex = (currentPage - 1) * reportsPerPage;
        int endIndex = Math.min(startIndex + reportsPerPage, allReports.size());

        for (int i = startIndex; i < endIndex; i++) {
            Report report = allReports.get(i);
            // The i-th report on the page goes into the i-th configured slot.
            int slotIndex = reportSlots.get(i - startIndex);
            inventory.setItem(slotIndex, createReportItem(report));
        }

        ItemStack filler = createFillerItem();
        // This runs after the reports are placed, so only slots left empty get filler.
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            if (inventory.getItem(i) == null) {
                inventory.setItem(i, filler);
            }
        }

        int prevPageSlot = config.getPrevPageSlot();
        int nextPageSlot = config.getNextPageSlot();

        // With a single page no arrows are added, and their slots keep the filler.
        if (totalPages > 1) {
            // Navigation wraps around between the first and the last page
            int prevPage = currentPage == 1 ? totalPages : currentPage - 1;
            // Arrows are set last and overwrite whatever is in their slots. Each stores the offset
            // to its target page rather than the page itself: on page 1 of 3, the previous arrow
            // holds 3 - 1 = 2.
            inventory.setItem(prevPageSlot,
                    createNavigationItem(config.getPrevPageMaterial(),
                            config.getPrevPageNameComponent(),
                            config.getPrevPageLoreComponents(),
                            prevPage - currentPage));

            // On the last page the next arrow goes back to 1, e.g. page 3 of 3 stores 1 - 3 = -2.
            int nextPage = currentPage == totalPages ? 1 : currentPage + 1;
            inventory.setItem(nextPageSlot,
                    createNavigationItem(config.getNextPageMaterial(),
                            config.getNextPageNameComponent(),
                            config.getNextPageLoreComponents(),
                            nextPage - currentPage));
        }
    }

    private ItemStack createReportItem(Report report) {
        EnterReports plugin = EnterReports.getInstance();
        ConfigManager config = plugin.getConfigManager();

        Material material;
        Component itemName;
        List<Component> lore;

        // Fake reports get their own material, name, lore and model data. The material falls back
        // to MAP here rather than PAPER.
        if (report.isFake()) {
            try {
                material = Material.valueOf(config.getFakeItemMaterial());
            } catch (IllegalArgumentException e) {
                material = Material.MAP;
            }

            itemName = config.getFakeItemNameComponent();
            lore = new ArrayList<>();

            for (Component line : config.getFakeLoreFormatComponents()) {
                lore.add(replacePlaceholders(line, report, plugin));
            }
        } else {
            try {
                material = Material.valueOf(config.getItemMaterial());
            } catch (IllegalArgumentException e) {
                material = Material.PAPER;
            }

            itemName = config.getItemNameComponent();
            lore = new ArrayList<>();

            for (Component line : config.getLoreFormatComponents()) {
                lore.add(replacePlaceholders(line, report, plugin));
            }
        }

        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            // Zero or less leaves custom model data unset.
            int customModelData = report.isFake() ? config.getFakeCustomModelData() : config.getCustomModelData();
            if (customModelData > 0) {
                meta.setCustomModelData(customModelData);
            }

            meta.displayName(replacePlaceholders(itemName, report, plugin));
            meta.lore(lore);
            // The click handler finds the report again through this ID tag, not through the item's
            // position.
            meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "report_id"),
                    PersistentDataType.INTEGER, report.getId());
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Called for the item name and again for each lore line, so the formatted time and the
     * target's report count are worked out anew on every call.
     */
    private Component replacePlaceholders(Component component, Report report, EnterReports plugin) {
        // A null template yields an empty component instead of an error.
        if (component == null) return Component.empty();

        String timeStr = new SimpleDateFormat("dd.MM.yyyy HH:mm").format(report.getTimestamp());
        // %total% is the number of reports the manager holds for the target's UUID, unlike
        // %count%, which is the report's own count.
        String totalStr = String.valueOf(plugin.getReportManager().getReportsCountForPlayer(report.getTargetUUID()));

        return component
                .replaceText(b -> b.matchLiteral("%target%").replacement(Component.text(report.getTargetName())))
                .replaceText(b -> b.matchLiteral("%reason%").replacement(Component.text(report.getReason())))
                .replaceText(b -> b.matchLiteral("%time%").replacement(Component.text(timeStr)))
                .replaceText(b -> b.matchLiteral("%id%").replacement(Component.text(String.valueOf(report.getId()))))
                .replaceText(b -> b.matchLiteral("%total%").replacement(Component.text(totalStr)))
                .replaceText(b -> b.matchLiteral("%reporter%").replacement(Component.text(report.getReporterName())))
                .replaceText(b -> b.matchLiteral("%count%").replacement(Component.text(String.valueOf(report.getCount()))));
    }

    private ItemStack createFillerItem() {
        EnterReports plugin = EnterReports.getInstance();
        ConfigManager config = plugin.getConfigManager();

        Material fillerMaterial;
        try {
            // Unknown material names fall back to a gray glass pane.
            fillerMaterial = Material.valueOf(config.getFillerMaterial());
        } catch (IllegalArgumentException e) {
            fillerMaterial = Material.GRAY_STAINED_GLASS_PANE;
        }

        ItemStack filler = new ItemStack(fillerMaterial);
        ItemMeta meta = filler.getItemMeta();
        if (meta != null) {
            meta.displayName(config.getFillerNameComponent());
            meta.lore(config.getFillerLoreComponents());

            int customModelData = config.getFillerCustomModelData();
            if (customModelData > 0) meta.setCustomModelData(customModelData);

            filler.setItemMeta(meta);
        }

        return filler;
    }

    /**
     * The material arrives already resolved, so unlike the other builders this one has no
     * fallback.
     */
    private ItemStack createNavigationItem(Material material, Component name, List<Component> lore, int pageChange) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(name);
            if (lore != null && !lore.isEmpty()) {
                meta.lore(lore);
            }
            // The signed page offset under page_change marks the item as an arrow for the click
            // handler.
            meta.getPersistentDataContainer().set(new NamespacedKey(EnterReports.getInstance(), "page_change"),
                    PersistentDataType.INTEGER, pageChange);
            item.setItemMeta(meta);
        }
        return item;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof ReportsGUI)) return;

        // The click is cancelled first, so nothing can be taken or placed, including in the
        // player's own inventory while the menu is open.
        event.setCancelled(true);
        if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR) return;

        ItemMeta meta = event.getCurrentItem().getItemMeta();
        if (meta == null) return;

        Player player = (Player) event.getWhoClicked();

        Integer pageChange = meta.getPersistentDataContainer().get(new NamespacedKey(EnterReports.getInstance(), "page_change"),
                PersistentDataType.INTEGER);
        // Arrows are checked before reports, and the offset is added to the stored page, e.g. a
        // stored 3 plus -2 opens page 1. openReportsMenu clamps any result that has gone out of
        // range.
        if (pageChange != null) {
            int currentPage = playerPages.getOrDefault(player.getUniqueId(), 1);
            String filter = playerFilters.getOrDefault(player.getUniqueId(), null);
            openReportsMenu(player, currentPage + pageChange, filter);
            return;
        }

        Integer reportId = meta.getPersistentDataContainer().get(new NamespacedKey(EnterReports.getInstance(), "report_id"),
                PersistentDataType.INTEGER);
        // Filler has neither tag and is ignored here.
        if (reportId == null) return;

        Report report = EnterReports.getInstance().getReportManager().getReport(reportId);
        // A click on a report that was removed after the menu opened does nothing.
        if (report == null) return;

        if (event.isLeftClick()) {
            if (!player.hasPermission("entreports.delete")) {
                player.sendMessage(EnterReports.getInstance().getConfigManager().getMessageComponent("no-permission"));
                return;
            }

            boolean confirm = EnterReports.getInstance().getConfigManager().isConfirmDeletion();
            if (confirm) {
                // The stored page and filter travel with the confirmation so ConfirmGUI can send
                // the player back to the same list.
                int page = playerPages.getOrDefault(player.getUniqueId(), 1);
                String filter = playerFilters.getOrDefault(player.getUniqueId(), null);
                ConfirmGUI.openConfirmMenu(player, reportId, page, filter);
            } else {
                EnterReports.getInstance().getReportManager().deleteReport(reportId);
                player.sendMessage(EnterReports.getInstance().getConfigManager().getMessageComponent("report-deleted").replaceText(b -> {
                    b.matchLiteral("%id%").replacement(String.valueOf(reportId));
                }));

                player.closeInventory();

                // The menu is reopened one tick after the close. If the deleted report was the
                // only one on the last page, the rebuilt menu clamps the stored page down by one.
                Bukkit.getScheduler().runTaskLater(EnterReports.getInstance(), () -> {
                    if (player.isOnline()) {
                        int currentPage = playerPages.getOrDefault(player.getUniqueId(), 1);
                        String filter = playerFilters.getOrDefault(player.getUniqueId(), null);
                        openReportsMenu(player, currentPage, filter);
                    }
                }, 1L);
            }
        }
        else if (event.isRightClick()) {
            if (!player.hasPermission("entreports.execute")) {
                player.sendMessage(EnterReports.getInstance().getConfigManager().getMessageComponent("no-permission"));
                return;
            }

            String command = EnterReports.getInstance().getConfigManager().getRightClickCommand();
            // With no command configured, a right click does nothing and sends no message.
            if (command == null || command.trim().isEmpty()) return;

            List<String> allowed = EnterReports.getInstance().getConfigManager().getRightClickAllowedCommands();
            // Only the first word is checked, lower-cased, so names in the allowed list must be
            // lower-case to match. An empty allowed list lets any command through.
            String commandName = command.trim().split(" ")[0].toLowerCase();

            if (!allowed.isEmpty() && !allowed.contains(commandName)) {
                player.sendMessage(EnterReports.getInstance().getConfigManager().getMessageComponent("command-not-allowed"));
                return;
            }

            // Placeholders are replaced as plain text in the command string before it is
            // dispatched.
            String formattedCommand = command
                    .replace("%target%", report.getTargetName())
                    .replace("%reporter%", report.getReporterName())
                    .replace("%player%", player.getName())
                    .replace("%id%", String.valueOf(reportId))
                    .replace("%count%", String.valueOf(report.getCount()));

            // This setting chooses whether the command runs as the console sender or as the
            // clicking player.
            boolean asConsole = EnterReports.getInstance().getConfigManager().isRightClickAsConsole();
            if (asConsole) {
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), formattedCommand);
            } else {
                Bukkit.dispatchCommand(player, formattedCommand);
            }

            player.sendMessage(EnterReports.getInstance().getConfigManager().getMessageComponent("command-executed"));
        }
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        // Drags raise their own event, so they are blocked here apart from clicks.
        if (event.getInventory().getHolder() instanceof ReportsGUI) {
            event.setCancelled(true);
        }
    }
}
