/*
 * Reads the plugin's config.yml through typed getters and turns its text values into Adventure
 * components. Each setting has a fixed path and a fallback used when the key is absent. Text
 * getters come in pairs: one returns the raw string and a Component variant passes it through
 * parseStringToComponent, which accepts both legacy & or § colour codes and MiniMessage tags. The
 * FileConfiguration is fetched once at construction and swapped only by reloadConfig, so values
 * edited on disk show up after a reload. Placeholders such as %page% or %id% are left in the text
 * for callers to fill.
 */
package com.meltaro.reports;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;

public class ConfigManager {
    private final EnterReports plugin;
    /**
     * Every getter reads through this reference, so reloadConfig must replace it for new values to
     * be seen.
     */
    private FileConfiguration config;
    private final MiniMessage miniMessage;

    /**
     * The MiniMessage instance is taken from the plugin here, so the plugin has to create it
     * before building this manager. saveDefaultConfig writes the bundled config.yml only when none
     * exists yet, and getConfig then loads it.
     */
    public ConfigManager(EnterReports plugin) {
        this.plugin = plugin;
        this.miniMessage = plugin.getMiniMessage();
        plugin.saveDefaultConfig();
        this.config = plugin.getConfig();
    }

    /**
     * plugin.reloadConfig loads the file into a fresh configuration object, so the field is
     * fetched again; without that, getters would keep reading the values loaded before the reload.
     */
    public void reloadConfig() {
        plugin.reloadConfig();
        this.config = plugin.getConfig();
    }

    /**
     * The parser is picked by content: null gives an empty component, text with § or & but no '<'
     * goes to the legacy serializer, and anything else goes to MiniMessage. If MiniMessage throws,
     * the legacy path is tried instead.
     */
    private Component parseStringToComponent(String text) {
        if (text == null) return Component.empty();
        
        try {
            // Если текст использует старые коды (§ или &) и не содержит MiniMessage тегов
            if ((text.contains("§") || text.contains("&")) && !text.contains("<")) {
                // Turning & into § first lets one section-based deserializer handle both forms;
                // for example "&cHi" becomes "§cHi", which deserializes to "Hi" coloured red.
                String translated = ChatColor.translateAlternateColorCodes('&', text);
                return LegacyComponentSerializer.legacySection().deserialize(translated);
            }
            // Any text with a '<' lands here even if it also holds & codes, so in "<b>A</b> &c"
            // the "&c" stays literal text.
            return miniMessage.deserialize(text);
        } catch (Exception e) {
            // Если MiniMessage упал, пробуем старый формат
            String translated = ChatColor.translateAlternateColorCodes('&', text);
            return LegacyComponentSerializer.legacySection().deserialize(translated);
        }
    }

    public String getMessage(String path) {
        // The fallback starts with an & code, so getMessageComponent renders it through the legacy
        // branch and a missing key still shows up as a coloured line naming the path.
        return config.getString("messages." + path, "&cСообщение не найдено: " + path);
    }

    public Component getMessageComponent(String path) {
        return parseStringToComponent(getMessage(path));
    }

    /**
     * These are player names, not UUIDs; ReportManager.notifyAdmins looks each one up among online
     * players.
     */
    public List<String> getAdmins() {
        return config.getStringList("admins");
    }

    public String getAdminNotification() {
        // ReportManager fills %target%, %reason%, %reporter%, %id% and %count% and parses the text
        // with MiniMessage, so & codes, as in the default, are turned into MiniMessage tags first.
        String text = config.getString("admin-notification", "&6[Репорты] &eИгрок &c%target% &eбыл репортнут по причине: &c%reason% &eот &c%reporter% &e(ID: %id%)");
        // Text that already has a '<' is returned unchanged, & codes included. Otherwise it is
        // parsed, for example the default "&6[...] &eИгрок &c%target%" as legacy codes, and
        // re-serialized so the colours become MiniMessage tags while %target% and the other
        // placeholders stay plain text for later replacement.
        return text.contains("<") ? text : miniMessage.serialize(parseStringToComponent(text));
    }

    /**
     * This parses the MiniMessage form with its placeholders still unfilled.
     */
    public Component getAdminNotificationComponent() {
        return parseStringToComponent(getAdminNotification());
    }

    public String getMenuTitle() {
        // %page% and %total_pages% are left in the text for the menu code to replace.
        return config.getString("menu.title", "<gradient:gold:orange>Репорты</gradient> | Страница %page%/%total_pages%");
    }

    public Component getMenuTitleComponent() {
        return parseStringToComponent(getMenuTitle());
    }

    public String getItemMaterial() {
        // Only the material name is returned; unlike the navigation materials, it is not checked
        // against Material here.
        return config.getString("menu.item-material", "PAPER");
    }

    public String getItemName() {
        return config.getString("menu.item-name", "<gradient:gold:dark_goldenrod>Репорт #%id%</gradient>");
    }

    public Component getItemNameComponent() {
        return parseStringToComponent(getItemName());
    }

    public int getCustomModelData() {
        // Zero is the fallback when the key is missing.
        return config.getInt("menu.custom-model-data", 0);
    }

    public String getFakeItemMaterial() {
        return config.getString("menu.fake-item-material", "MAP");
    }

    public String getFakeItemName() {
        return config.getString("menu.fake-item-name", "<gradient:red:dark_red>Фейк-репорт #%id%</gradient>");
    }

    public Component getFakeItemNameComponent() {
        return parseStringToComponent(getFakeItemName());
    }

    public int getFakeCustomModelData() {
        return config.getInt("menu.fake-custom-model-data", 0);
    }

    public List<String> getFakeLoreFormat() {
        return config.getStringList("menu.fake-lore");
    }

    /**
     * Each line is parsed on its own, so one line may use & codes and the next MiniMessage tags. A
     * missing key gives an empty list and so no lore.
     */
    public List<Component> getFakeLoreFormatComponents() {
        List<Component> components = new ArrayList<>();
        for (String line : getFakeLoreFormat()) {
            components.add(parseStringToComponent(line));
        }
        return components;
    }

    public String getFillerMaterial() {
        return config.getString("menu.filler-material", "GRAY_STAINED_GLASS_PANE");
    }

    public String getFillerName() {
        return config.getString("menu.filler-name", " ");
    }

    public Component getFillerNameComponent() {
        return parseStringToComponent(getFillerName());
    }

    public List<String> getFillerLore() {
        return config.getStringList("menu.filler-lore");
    }

    public List<Component> getFillerLoreComponents() {
        List<Component> components = new ArrayList<>();
        for (String line : getFillerLore()) {
            components.add(parseStringToComponent(line));
        }
        return components;
    }

    public int getFillerCustomModelData() {
        return config.getInt("menu.filler-custom-model-data", 0);
    }

    public List<String> getLoreFormat() {
        return config.getStringList("menu.lore");
    }

    public List<Component> getLoreFormatComponents() {
        List<Component> components = new ArrayList<>();
        for (String line : getLoreFormat()) {
            components.add(parseStringToComponent(line));
        }
        return components;
    }

    public String getRightClickCommand() {
        // An empty string is the fallback when no command is configured.
        return config.getString("menu.right-click-command", "");
    }

    public boolean isRightClickAsConsole() {
        // Defaults to true when the key is absent.
        return config.getBoolean("menu.right-click-as-console", true);
    }

    public List<String> getRightClickAllowedCommands() {
        return config.getStringList("menu.right-click-allowed-commands");
    }

    /**
     * Entries that are not integers are skipped. For example ["10", "x", "12"] gives [10, 12],
     * while ["x"] or a missing key leaves the list empty and falls back to the default slots.
     */
    public List<Integer> getReportSlots() {
        List<Integer> slots = new ArrayList<>();
        for (String slotStr : config.getStringList("menu.report-slots")) {
            try {
                slots.add(Integer.parseInt(slotStr));
            } catch (NumberFormatException e) {
                // Игнорируем некорректные значения
            }
        }
        return slots.isEmpty() ? getDefaultSlots() : slots;
    }

    /**
     * Slots 0 to 35 are the first four rows of nine. That leaves the default navigation slots 36
     * and 44, the first and last slots of the fifth row, free.
     */
    private List<Integer> getDefaultSlots() {
        List<Integer> slots = new ArrayList<>();
        for (int i = 0; i < 36; i++) {
            slots.add(i);
        }
        return slots;
    }

    public int getPrevPageSlot() {
        return config.getInt("menu.navigation.prev-page-slot", 36);
    }

    public int getNextPageSlot() {
        return config.getInt("menu.navigation.next-page-slot", 44);
    }

    /**
     * Material.valueOf needs the exact enum name, so a lowercase "arrow" or an unknown name falls
     * back to ARROW instead of throwing.
     */
    public Material getPrevPageMaterial() {
        try {
            return Material.valueOf(config.getString("menu.navigation.prev-page-material", "ARROW"));
        } catch (IllegalArgumentException e) {
            return Material.ARROW;
        }
    }

    public Material getNextPageMaterial() {
        // Same lookup and ARROW fallback as the previous-page material.
        try {
            return Material.valueOf(config.getString("menu.navigation.next-page-material", "ARROW"));
        } catch (IllegalArgumentException e) {
            return Material.ARROW;
        }
    }

    public String getPrevPageName() {
        return config.getString("menu.navigation.prev-page-name", "<gradient:green:dark_green>Предыдущая страница</gradient>");
    }

    public Component getPrevPageNameComponent() {
        return parseStringToComponent(getPrevPageName());
    }

    public String getNextPageName() {
        return config.getString("menu.navigation.next-page-name", "<gradient:green:dark_green>Следующая страница</gradient>");
    }

    public Component getNextPageNameComponent() {
        return parseStringToComponent(getNextPageName());
    }

    public List<String> getPrevPageLore() {
        return config.getStringList("menu.navigation.prev-page-lore");
    }

    public List<Component> getPrevPageLoreComponents() {
        List<Component> components = new ArrayList<>();
        for (String line : getPrevPageLore()) {
            components.add(parseStringToComponent(line));
        }
        return components;
    }

    public List<String> getNextPageLore() {
        return config.getStringList("menu.navigation.next-page-lore");
    }

    public List<Component> getNextPageLoreComponents() {
        List<Component> components = new ArrayList<>();
        for (String line : getNextPageLore()) {
            components.add(parseStringToComponent(line));
        }
        return components;
    }

    public int getMaxPages() {
        // Ten pages is the fallback when the key is missing.
        return config.getInt("menu.max-pages", 10);
    }

    public String getSortOrder() {
        // ReportManager.getSortedReports lower-cases this value and treats anything other than
        // "oldest", "count" or "newest" as "newest".
        return config.getString("menu.sort-order", "newest");
    }

    // Настройки для меню подтверждения удаления
    public boolean isConfirmDeletion() {
        // False by default, so deletion needs no confirmation unless it is enabled.
        return config.getBoolean("menu.confirm-deletion", false);
    }

    public String getConfirmMenuTitle() {
        return config.getString("menu.confirm-menu.title", "<red>Подтверждение удаления</red>");
    }

    public Component getConfirmMenuTitleComponent() {
        return parseStringToComponent(getConfirmMenuTitle());
    }

    public int getConfirmMenuSize() {
        // The default 27 slots holds the default button slots 11 and 15, which sit in the middle
        // row on either side of its centre slot 13.
        return config.getInt("menu.confirm-menu.size", 27);
    }

    public String getConfirmFillerMaterial() {
        return config.getString("menu.confirm-menu.filler-material", "GRAY_STAINED_GLASS_PANE");
    }

    public String getConfirmFillerName() {
        return config.getString("menu.confirm-menu.filler-name", " ");
    }

    public Component getConfirmFillerNameComponent() {
        return parseStringToComponent(getConfirmFillerName());
    }

    public List<String> getConfirmFillerLore() {
        return config.getStringList("menu.confirm-menu.filler-lore");
    }

    public List<Component> getConfirmFillerLoreComponents() {
        List<Component> components = new ArrayList<>();
        for (String line : getConfirmFillerLore()) {
            components.add(parseStringToComponent(line));
        }
        return components;
    }

    public int getConfirmFillerCustomModelData() {
        return config.getInt("menu.confirm-menu.filler-custom-model-data", 0);
    }

    // Настройки для кнопки "Да"
    public String getConfirmYesMaterial() {
        return config.getString("menu.confirm-menu.yes-button.material", "LIME_WOOL");
    }

    public String getConfirmYesName() {
        return config.getString("menu.confirm-menu.yes-button.name", "<green>Да, удалить</green>");
    }

    public Component getConfirmYesNameComponent() {
        return parseStringToComponent(getConfirmYesName());
    }

    public List<String> getConfirmYesLore() {
        return config.getStringList("menu.confirm-menu.yes-button.lore");
    }

    public List<Component> getConfirmYesLoreComponents() {
        List<Component> components = new ArrayList<>();
        for (String line : getConfirmYesLore()) {
            components.add(parseStringToComponent(line));
        }
        return components;
    }

    public int getConfirmYesSlot() {
        return config.getInt("menu.confirm-menu.yes-button.slot", 11);
    }

    public int getConfirmYesCustomModelData() {
        return config.getInt("menu.confirm-menu.yes-button.custom-model-data", 0);
    }

    // Настройки для кнопки "Нет"
    public String getConfirmNoMaterial() {
        return config.getString("menu.confirm-menu.no-button.material", "RED_WOOL");
    }

    public String getConfirmNoName() {
        return config.getString("menu.confirm-menu.no-button.name", "<red>Нет, отмена</red>");
    }

    public Component getConfirmNoNameComponent() {
        return parseStringToComponent(getConfirmNoName());
    }

    public List<String> getConfirmNoLore() {
        return config.getStringList("menu.confirm-menu.no-button.lore");
    }

    public List<Component> getConfirmNoLoreComponents() {
        List<Component> components = new ArrayList<>();
        for (String line : getConfirmNoLore()) {
            components.add(parseStringToComponent(line));
        }
        return components;
    }

    public int getConfirmNoSlot() {
        return config.getInt("menu.confirm-menu.no-button.slot", 15);
    }

    public int getConfirmNoCustomModelData() {
        return config.getInt("menu.confirm-menu.no-button.custom-model-data", 0);
    }
}
