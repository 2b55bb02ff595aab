/*
 * Plugin entry point. On enable it creates, in order, the shared MiniMessage instance, the config
 * manager and the report manager. It then binds the four commands and registers the menu listener.
 * Other code reaches these objects through the static getInstance or the getters. On disable it
 * writes the reports to disk.
 */
package com.meltaro.reports;

import com.meltaro.reports.commands.LegendaryReportsCommand;
import com.meltaro.reports.commands.RReportCommand;
import com.meltaro.reports.commands.ReportCommand;
import com.meltaro.reports.commands.ReportsCommand;
import com.meltaro.reports.gui.ReportsGUI;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.plugin.java.JavaPlugin;

public class LegendaryReports extends JavaPlugin {
    private static LegendaryReports instance;
    private ReportManager reportManager;
    private ConfigManager configManager;
    private MiniMessage miniMessage;

    @Override
    public void onEnable() {
        instance = this;
        // This order matters: ConfigManager reads MiniMessage in its constructor, and
        // ReportManager relies on both managers when it sends notifications.
        miniMessage = MiniMessage.miniMessage();
        configManager = new ConfigManager(this);
        reportManager = new ReportManager(this);

        // Регистрация команд
        getCommand("report").setExecutor(new ReportCommand(this));
        // getCommand returns null for a name that the plugin descriptor does not declare, so every
        // one of these names must be declared there.
        getCommand("reports").setExecutor(new ReportsCommand(this));
        getCommand("r-report").setExecutor(new RReportCommand(this));
        getCommand("legendary-reports").setExecutor(new LegendaryReportsCommand(this));


        // Регистрация событий
        getServer().getPluginManager().registerEvents(new ReportsGUI(), this);

        getLogger().info("LegendaryReports успешно запущен!");
    }

    @Override
    public void onDisable() {
        // The report manager is null if enabling failed before it was created. In that case there
        // is nothing to save.
        if (reportManager != null) {
            reportManager.saveReports();
        }
        getLogger().info("LegendaryReports отключен!");
    }

    public static LegendaryReports getInstance() {
        return instance;
    }

    public ReportManager getReportManager() {
        return reportManager;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public MiniMessage getMiniMessage() {
        return miniMessage;
    }
}
