/*
 * Reads the plugin's config.yml and returns chat messages, the admin list and the report menu's
 * layout, falling back to built-in defaults for any missing key. Each text setting has a getter
 * that returns the raw string. Most also have a Component getter that passes the string through
 * parseStringToComponent, which picks either legacy color-code parsing or MiniMessage parsing.
 * Every getter reads the current config field on each call, so values change once reloadConfig
 * replaces that field.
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
    private final LegendaryReports plugin;
    /**
     * This field is not final because reloadConfig replaces it, so getters always read the
     * FileConfiguration the plugin loaded most recently.
     */
    private FileConfiguration config;
    private final MiniMessage miniMessage;

    /**
     * The constructor reads the plugin's MiniMessage instance, so the plugin must create that
     * instance before building this manager. saveDefaultConfig writes the bundled config.yml only
     * when no file exists yet.
     */
    public ConfigManager(LegendaryReports plugin) {
        this.plugin = plugin;
        this.miniMessage = plugin.getMiniMessage();
        plugin.saveDefaultConfig();
        this.config = plugin.getConfig();
    }

    /**
     * Components built earlier keep their old values, because they are immutable. Only getter
     * calls made after the reload see the new file.
     */
    public void reloadConfig() {
        plugin.reloadConfig();
        this.config = plugin.getConfig();
    }

    /**
     * The legacy path runs only when the text has '§' or '&' and no '<'. For example, "&aHi"
     * becomes "§aHi" and is parsed with section codes. "<red>Hi" or plain "Hi" goes to
     * MiniMessage. Null yields an empty component rather than an error.
     */
    private Component parseStringToComponent(String text) {
        if (text == null) return Component.empty();
        try {
            if ((text.contains("§") || text.contains("&")) && !text.contains("<")) {
                String translated = ChatColor.translateAlternateColorCodes('&', text);
                return LegacyComponentSerializer.legacySection().deserialize(translated);
            }
            return miniMessage.deserialize(text);
        } catch (Exception e) {
            String translated = ChatColor.translateAlternateColorCodes('&', text);
            return LegacyComponentSerializer.legacySection().deserialize(translated);
        }
    }

    public String getMessage(String path) {
        // When a key is missing, the player sees red text that contains the requested path instead
        // of null.
        return config.getString("messages." + path, "&cСообщение не найдено: " + path);
    }

    public Component getMessageComponent(String path) {
        return parseStringToComponent(getMessage(path));
    }

    /**
     * Admins are listed by player name. When the key is absent this is an empty list, and then no
     * one receives report notifications.
     */
    public List<String> getAdmins() {
        return config.getStringList("admins");
    }

    public String getAdminNotification() {
        // Text that already contains '<' is treated as MiniMessage and returned as it is. Other
        // text, such as "&cHi %target%", is parsed as legacy and serialized back into MiniMessage
        // tags. The % placeholders stay as plain text, so they can still be replaced afterwards.
        String text = config.getString("admin-notification", "&6[Репорты] &eИгрок &c%target% &eбыл репортнут по причине: &c%reason% &eот &c%reporter% &e(ID: %id%)");
        // ReportManager parses this text with MiniMessage, so & codes become MiniMessage tags first.
        return text.contains("<") ? text : miniMessage.serialize(parseStringToComponent(text));
    }

    /**
     * The string from getAdminNotification usually carries MiniMessage tags by this point, so
     * parsing normally takes the MiniMessage branch.
     */
    public Component getAdminNotificationComponent() {
        return parseStringToComponent(getAdminNotification());
    }

    public String getMenuTitle() {
        return config.getString("menu.title", "<gradient:gold:orange>Репорты</gradient> | Страница %page%/%total_pages%");
    }

    public Component getMenuTitleComponent() {
        return parseStringToComponent(getMenuTitle());
    }

    /**
     * This returns a raw material name. The navigation materials below are instead resolved to a
     * Material here.
     */
    public String getItemMaterial() {
        return config.getString("menu.item-material", "PAPER");
    }

    public String getItemName() {
        return config.getString("menu.item-name", "<gradient:gold:dark_goldenrod>Репорт #%id%</gradient>");
    }

    public Component getItemNameComponent() {
        return parseStringToComponent(getItemName());
    }

    public int getCustomModelData() {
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
     * Each lore line is parsed on its own, so one line may use legacy codes and the next
     * MiniMessage. An empty or absent list yields an empty result.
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
        return config.getString("menu.right-click-command", "");
    }

    /**
     * Entries that are not integers are skipped silently. If none are valid, for example all of
     * them or an empty list, the 36 default slots are used instead.
     */
    public List<Integer> getReportSlots() {
        List<Integer> slots = new ArrayList<>();
        for (String slotStr : config.getStringList("menu.report-slots")) {
            try {
                slots.add(Integer.parseInt(slotStr));
            } catch (NumberFormatException ignored) {}
        }
        return slots.isEmpty() ? getDefaultSlots() : slots;
    }

    private List<Integer> getDefaultSlots() {
        List<Integer> defaultSlots = new ArrayList<>();
        // These are slots 0 through 35, the first four rows of nine. The default navigation slots
        // 36 and 44 fall in the fifth row.
        for (int i = 0; i < 36; i++) defaultSlots.add(i);
        return defaultSlots;
    }

    public int getPrevPageSlot() {
        return config.getInt("menu.navigation.prev-page-slot", 36);
    }

    public int getNextPageSlot() {
        return config.getInt("menu.navigation.next-page-slot", 44);
    }

    /**
     * Material.valueOf needs the exact enum constant name, such as "ARROW". An unknown name falls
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

    /**
     * Returns the configured menu.max-pages value, or 10 when the key is missing.
     */
    public int getMaxPages() {
        return config.getInt("menu.max-pages", 10);
    }
}
