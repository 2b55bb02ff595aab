/*
 * Plugin entry point that builds the shared services and wires commands and listeners to them.
 * onEnable creates MiniMessage, then ConfigManager, then ReportManager, then the five command
 * executors and two GUI listeners, which reach these services through this class. onDisable writes
 * the reports file if the report manager was created.
 */
package com.meltaro.reports;

import com.meltaro.reports.commands.EditReportCommand;
import com.meltaro.reports.commands.EnterReportsCommand;
import com.meltaro.reports.commands.RReportCommand;
import com.meltaro.reports.commands.ReportCommand;
import com.meltaro.reports.commands.ReportsCommand;
import com.meltaro.reports.gui.ConfirmGUI;
import com.meltaro.reports.gui.ReportsGUI;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.plugin.java.JavaPlugin;

public class EnterReports extends JavaPlugin {
    private static EnterReports instance;
    private ReportManager reportManager;
    private ConfigManager configManager;
    private MiniMessage miniMessage;

    @Override
    public void onEnable() {
        // Stored first so the static getInstance returns this plugin to anything constructed later
        // in this method.
        instance = this;
        
        // Инициализация MiniMessage
        this.miniMessage = MiniMessage.miniMessage();
        
        // Инициализация менеджеров
        configManager = new ConfigManager(this);
        // ConfigManager is built first, since ReportManager's sorting and notifications read
        // settings through getConfigManager.
        reportManager = new ReportManager(this);

        // Регистрация команд
        this.getCommand("report").setExecutor(new ReportCommand(this));
        // Each command name has to be declared in the plugin descriptor; for an undeclared name
        // getCommand returns null and enabling fails here.
        this.getCommand("reports").setExecutor(new ReportsCommand(this));
        
        // Регистрация команды r-report с TabCompleter
        RReportCommand rReportCommand = new RReportCommand(this);
        this.getCommand("r-report").setExecutor(rReportCommand);
        // One instance serves as both executor and tab completer, so completions come from the
        // same object that runs the command.
        this.getCommand("r-report").setTabCompleter(rReportCommand);

        // Регистрация команды enter-reports с TabCompleter
        this.getCommand("enter-reports").setExecutor(new EnterReportsCommand(this));
        this.getCommand("enter-reports").setTabCompleter(new EnterReportsCommand(this));

        // Регистрация команды edit-report с TabCompleter
        EditReportCommand editCommand = new EditReportCommand(this);
        this.getCommand("edit-report").setExecutor(editCommand);
        this.getCommand("edit-report").setTabCompleter(editCommand);

        // Регистрация обработчиков событий
        this.getServer().getPluginManager().registerEvents(new ReportsGUI(), this);
        // Both GUI classes are registered as Bukkit event listeners so they receive the inventory
        // events of their menus.
        this.getServer().getPluginManager().registerEvents(new ConfirmGUI(), this);

        getLogger().info("EnterReports успешно запущен!");
    }

    @Override
    public void onDisable() {
        // The null check covers an onEnable that failed before the ReportManager was created.
        if (reportManager != null) {
            reportManager.saveReports();
        }
        getLogger().info("EnterReports отключен!");
    }

    public static EnterReports getInstance() {
        // Null until onEnable has run.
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
