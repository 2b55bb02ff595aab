/*
 * Builds a paged 45-slot chest menu listing reports, optionally limited to one target name, and
 * handles clicks inside it. openReportsMenu creates a new ReportsGUI as the inventory holder.
 * initializeItems places the current page's reports in the configured slots, fills the rest, and
 * adds wrap-around navigation buttons. The clamped page and the filter are then stored in static
 * maps keyed by player UUID. The click handler recognises the menu by its holder type and reads a
 * page_change or report_id tag from the clicked item. It either moves pages, deletes the report
 * and reopens the menu, or runs a configured console command.
 */
package com.meltaro.reports.gui;

import com.meltaro.reports.LegendaryReports;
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

/**
 * One instance serves as the holder of each opened menu, and a listener instance handles events.
 * Handlers use the static maps rather than the instance fields, so any registered instance sees
 * every open menu.
 */
public class ReportsGUI implements Listener, InventoryHolder {
    /**
     * Assigned only in initializeItems, so getInventory returns null until that has run.
     */
    private Inventory inventory;
    /**
     * One-based page number. A caller may pass an out-of-range value, and initializeItems clamps
     * it before the page is recorded.
     */
    private int currentPage = 1;
    /**
     * Null means all reports are listed; otherwise only those returned for this target name.
     */
    private String filterTarget = null;
    /**
     * The filler loop walks slots 0 through 44, so every slot of the chest ends up with an item.
     */
    private static final int INVENTORY_SIZE = 45; // 5 filas (0-44)

    // Mapa para almacenar los jugadores que tienen la GUI abierta y su página
    private static final Map<UUID, Integer> playerPages = new HashMap<>();
    /**
     * A null value is stored for unfiltered menus. A later reopen from the page map therefore
     * drops any earlier filter.
     */
    private static final Map<UUID, String> playerFilters = new HashMap<>();

    public static void openReportsMenu(Player player) {
        openReportsMenu(player, 1, null);
    }

    /**
     * Called both for first opens and for reopens after navigation or deletion. The page may
     * exceed the current page count if reports were removed in between.
     */
    public static void openReportsMenu(Player player, int page, String filterTarget) {
        ReportsGUI gui = new ReportsGUI();
        gui.currentPage = page;
        gui.filterTarget = filterTarget;

        // Must run before the page is recorded and the inventory opened. It creates the inventory
        // and clamps currentPage.
        gui.initializeItems();

        // Registrar al jugador y su página actual, ya ajustada por initializeItems
        playerPages.put(player.getUniqueId(), gui.currentPage);
        // Put unconditionally, so opening an unfiltered menu replaces a previous filter with null.
        playerFilters.put(player.getUniqueId(), filterTarget);
        player.openInventory(gui.getInventory());
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public void initializeItems() {
        LegendaryReports plugin = LegendaryReports.getInstance();

        // Obtener reportes según filtro
        List<Report> allReports;
        if (filterTarget != null) {
            allReports = plugin.getReportManager().getReportsByTarget(filterTarget);
        } else {
            allReports = plugin.getReportManager().getReports();
        }

        List<Integer> reportSlots = plugin.getConfigManager().getReportSlots();
        int reportsPerPage = reportSlots.size();
        // Rounds up, with a minimum of one page. For example, 10 reports with 7 configured slots
        // give ceil(10/7) = 2 pages. No reports still gives 1.
        int totalPages = Math.max(1, (int) Math.ceil((double) allReports.size() / reportsPerPage));

        // Asegurar que la página actual es válida
        if (currentPage > totalPages) {
            // For example, the stored page was 3, but deletions left only 2 pages, so page 2 is
            // shown.
            currentPage = totalPages;
        } else if (currentPage < 1) {
            currentPage = 1;
        }

        // Usar Component en lugar de String para el título
        Component title = plugin.getConfigManager().getMenuTitleComponent()
                .replaceText(b -> b.matchLiteral("%page%").replacement(Component.text(currentPage)))
                .replaceText(b -> b.matchLiteral("%total_pages%").replacement(Component.text(totalPages)));

        // Passing this as the holder is what lets onInventoryClick and onInventoryDrag recognise
        // the menu.
        inventory = Bukkit.createInventory(this, INVENTORY_SIZE, title);

        // Agregar reportes a los slots configurados
        int startIndex = (currentPage - 1) * reportsPerPage;
        // Page 2 with 7 slots and 10 reports gives indexes 7 to 9. The last page may fill only
        // part of the slot list.
        int endIndex = Math.min(startIndex + reportsPerPage, allReports.size());

        for (int i = startIndex; i < endIndex; i++) {
            Report report = allReports.get(i);
            // The offset within the page picks the configured slot, so the first report on any
            // page goes into the first listed slot.
            int slotIndex = reportSlots.get(i - startIndex);
            inventory.setItem(slotIndex, createReportItem(report));
        }

        // Llenar espacios vacíos con vidrio
        ItemStack filler = createFillerItem();
        // The navigation slots are filled here too, then overwritten below when there is more than
        // one page.
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            if (inventory.getItem(i) == null) {
                inventory.setItem(i, filler);
            }
        }

        // Botones de navegación
        int prevPageSlot = plugin.getConfigManager().getPrevPageSlot();
        int nextPageSlot = plugin.getConfigManager().getNextPageSlot();

        // With a single page, no buttons are placed and those slots keep the filler.
        if (totalPages > 1) {
            // Wraps to the last page. On page 1 of 3 the button stores +2, a relative change
            // rather than the target page.
            int prevPage = currentPage == 1 ? totalPages : currentPage - 1;
            inventory.setItem(prevPageSlot, createNavigationItem(
                    plugin.getConfigManager().getPrevPageMaterial(),
                    plugin.getConfigManager().getPrevPageNameComponent(),
                    plugin.getConfigManager().getPrevPageLoreComponents(),
                    prevPage - currentPage));

            // Wraps to the first page. On page 3 of 3 the stored change is -2, which returns to
            // page 1.
            int nextPage = currentPage == totalPages ? 1 : currentPage + 1;
            inventory.setItem(nextPageSlot, createNavigationItem(
                    plugin.getConfigManager().getNextPageMaterial(),
                    plugin.getConfigManager().getNextPageNameComponent(),
                    plugin.getConfigManager().getNextPageLoreComponents(),
                    nextPage - currentPage));
        }
    }

    /**
     * Fake and normal reports differ only in configured material, name, lore and custom model
     * data. Both kinds get the same placeholders and the report_id tag.
     */
    private ItemStack createReportItem(Report report) {
        LegendaryReports plugin = LegendaryReports.getInstance();
        Material material;
        Component itemName;
        List<Component> lore;

        if (report.isFake()) {
            // Obtener material para reporte FAKE
            try {
                // Material.valueOf needs the exact enum constant name. Any other name throws and
                // falls back to MAP.
                material = Material.valueOf(plugin.getConfigManager().getFakeItemMaterial());
            } catch (IllegalArgumentException e) {
                material = Material.MAP;
            }

            // Obtener nombre para reporte FAKE
            itemName = plugin.getConfigManager().getFakeItemNameComponent();

            // Crear lore con placeholders reemplazados
            lore = new ArrayList<>();
            for (Component line : plugin.getConfigManager().getFakeLoreFormatComponents()) {
                lore.add(replacePlaceholders(line, report, plugin));
            }
        } else {
            // Obtener material para reporte normal
            try {
                material = Material.valueOf(plugin.getConfigManager().getItemMaterial());
            } catch (IllegalArgumentException e) {
                material = Material.PAPER;
            }

            // Obtener nombre original
            itemName = plugin.getConfigManager().getItemNameComponent();

            // Crear lore con placeholders reemplazados
            lore = new ArrayList<>();
            for (Component line : plugin.getConfigManager().getLoreFormatComponents()) {
                lore.add(replacePlaceholders(line, report, plugin));
            }
        }

        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();

        if (meta != null) {
            // Agregar soporte para CustomModelData
            int customModelData = report.isFake() ? plugin.getConfigManager().getFakeCustomModelData()
                    : plugin.getConfigManager().getCustomModelData();
            // Zero or negative values leave the custom model data unset.
            if (customModelData > 0) {
                meta.setCustomModelData(customModelData);
            }

            // The name goes through placeholders here, while the lore lines were already replaced
            // above.
            meta.displayName(replacePlaceholders(itemName, report, plugin));
            meta.lore(lore);
            // onInventoryClick reads this tag back to find the report behind the clicked item.
            meta.getPersistentDataContainer().set(
                    new NamespacedKey(LegendaryReports.getInstance(), "report_id"),
                    PersistentDataType.INTEGER,
                    report.getId());

            item.setItemMeta(meta);
        }

        return item;
    }

    // Método para reemplazar placeholders en Component manteniendo los colores
    private Component replacePlaceholders(Component component, Report report, LegendaryReports plugin) {
        if (component == null) {
            return Component.empty();
        }

        // Obtener valores una vez
        String timeStr = new SimpleDateFormat("dd.MM.yyyy HH:mm").format(report.getTimestamp());
        // Counts the reports the manager holds for the target's UUID, not just those on this page.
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
        LegendaryReports plugin = LegendaryReports.getInstance();
        Material fillerMaterial;

        // An unknown material name falls back to a gray stained glass pane.
        try {
            fillerMaterial = Material.valueOf(plugin.getConfigManager().getFillerMaterial());
        } catch (IllegalArgumentException e) {
            fillerMaterial = Material.GRAY_STAINED_GLASS_PANE;
        }

        ItemStack filler = new ItemStack(fillerMaterial);
        ItemMeta fillerMeta = filler.getItemMeta();
        if (fillerMeta != null) {
            fillerMeta.displayName(plugin.getConfigManager().getFillerNameComponent());
            fillerMeta.lore(plugin.getConfigManager().getFillerLoreComponents());

            // Agregar CustomModelData si está configurado
            int fillerCustomModelData = plugin.getConfigManager().getFillerCustomModelData();
            // As with report items, only a positive value sets custom model data.
            if (fillerCustomModelData > 0) {
                fillerMeta.setCustomModelData(fillerCustomModelData);
            }

            filler.setItemMeta(fillerMeta);
        }
        return filler;
    }

    /**
     * pageChange is the offset added to the player's stored page when the button is clicked. A
     * null or empty lore is left unset.
     */
    private ItemStack createNavigationItem(Material material, Component name, List<Component> lore, int pageChange) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(name);
            if (lore != null && !lore.isEmpty()) {
                meta.lore(lore);
            }
            meta.getPersistentDataContainer().set(
                    new NamespacedKey(LegendaryReports.getInstance(), "page_change"),
                    PersistentDataType.INTEGER,
                    pageChange);
            item.setItemMeta(meta);
        }
        return item;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // event.getInventory is the top inventory. Every click, including those in the player's
        // own inventory while the menu is open, is therefore cancelled, so no item can be moved.
        if (event.getInventory().getHolder() instanceof ReportsGUI) {
            event.setCancelled(true);

            // Clicks on empty slots do nothing.
            if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR) {
                return;
            }

            ItemMeta meta = event.getCurrentItem().getItemMeta();
            if (meta == null) {
                return;
            }

            // Assumes the clicker is a Player; the cast throws for any other HumanEntity.
            Player player = (Player) event.getWhoClicked();

            // Verificar si es un botón de navegación
            Integer pageChange = meta.getPersistentDataContainer().get(
                    new NamespacedKey(LegendaryReports.getInstance(), "page_change"),
                    PersistentDataType.INTEGER);

            // Navigation is checked first. Items built here carry only one of the two tags.
            if (pageChange != null) {
                // Applies the stored offset to the stored page. For example, page 1 with +2 opens
                // page 3.
                int currentPage = playerPages.getOrDefault(player.getUniqueId(), 1);
                String filter = playerFilters.getOrDefault(player.getUniqueId(), null);
                openReportsMenu(player, currentPage + pageChange, filter);
                return;
            }

            // Verificar si es un item de reporte
            Integer reportId = meta.getPersistentDataContainer().get(
                    new NamespacedKey(LegendaryReports.getInstance(), "report_id"),
                    PersistentDataType.INTEGER);

            // Filler items carry neither tag and end here.
            if (reportId == null) {
                return;
            }

            // The report may have been deleted since the menu was built, for instance by another
            // viewer. In that case the click is ignored.
            Report report = LegendaryReports.getInstance().getReportManager().getReport(reportId);
            if (report == null) {
                return;
            }

            if (event.isLeftClick()) {
                // Eliminar reporte
                LegendaryReports.getInstance().getReportManager().deleteReport(reportId);
                player.sendMessage(LegendaryReports.getInstance().getConfigManager()
                        .getMessageComponent("report-deleted")
                        .replaceText(builder -> builder.matchLiteral("%id%").replacement(String.valueOf(reportId))));

                // Cerrar inventario y reabrir con un pequeño delay
                player.closeInventory();

                // Programar la reapertura después de un tick
                Bukkit.getScheduler().runTaskLater(LegendaryReports.getInstance(), () -> {
                    // The menu is reopened one tick after closing, and only if the player is still
                    // online. The stored page is reused, and initializeItems clamps it if the
                    // deletion removed the last page. For example, deleting the only report on
                    // page 2 reopens on page 1.
                    if (player.isOnline()) {
                        int currentPage = playerPages.getOrDefault(player.getUniqueId(), 1);
                        String filter = playerFilters.getOrDefault(player.getUniqueId(), null);
                        openReportsMenu(player, currentPage, filter);
                    }
                }, 1L);

            } else if (event.isRightClick()) { // Click derecho
                // Ejecutar comando personalizado
                String command = LegendaryReports.getInstance().getConfigManager().getRightClickCommand();
                // A null or blank command does nothing and sends no message.
                if (command != null && !command.trim().isEmpty()) {
                    // Reemplazar placeholders en el comando
                    String formattedCommand = command
                            .replace("%target%", report.getTargetName())
                            .replace("%reporter%", report.getReporterName())
                            .replace("%player%", player.getName())
                            .replace("%id%", String.valueOf(reportId))
                            .replace("%count%", String.valueOf(report.getCount()));

                    // Ejecutar comando desde consola
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), formattedCommand);
                    // Sent after the dispatch call. In the command text, %player% was the clicking
                    // player and the other placeholders came from the report.
                    player.sendMessage(LegendaryReports.getInstance().getConfigManager()
                            .getMessageComponent("command-executed"));
                }
            }
        }
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        // Drags are cancelled the same way as clicks, so no item can be spread across the menu's
        // slots.
        if (event.getInventory().getHolder() instanceof ReportsGUI) {
            event.setCancelled(true);
        }
    }
}
