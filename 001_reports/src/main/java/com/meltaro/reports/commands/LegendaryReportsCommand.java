/*
 * Handles the admin command. A permission check comes first. A single "reload" argument re-reads
 * the configuration, and "fake <n>" asks the report manager to create n generated reports. Any
 * other input, including a count that is not a number, gets the admin usage message. Every reply
 * is a configured message, with %count% replaced in the fake case.
 */
package com.meltaro.reports.commands;

import com.meltaro.reports.LegendaryReports;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * /legendary-reports reload | fake <count>: reloads config.yml or adds fake reports.
 */
public class LegendaryReportsCommand implements CommandExecutor {
    private final LegendaryReports plugin;

    public LegendaryReportsCommand(LegendaryReports plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The permission is checked before the arguments are looked at, so a sender without it
        // gets no-permission even for malformed input.
        if (!sender.hasPermission("legendaryreports.manage")) {
            sender.sendMessage(plugin.getConfigManager().getMessageComponent("no-permission"));
            return true;
        }

        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            plugin.getConfigManager().reloadConfig();
            sender.sendMessage(plugin.getConfigManager().getMessageComponent("config-reloaded"));
            return true;
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("fake")) {
            try {
                // parseInt rejects text and values outside the int range, so "fake x" ends at the
                // usage message; zero or negative counts are passed to the manager as they are.
                int count = Integer.parseInt(args[1]);
                plugin.getReportManager().createFakeReports(count);
                sender.sendMessage(plugin.getConfigManager().getMessageComponent("fake-created")
                        .replaceText(builder -> builder.matchLiteral("%count%").replacement(String.valueOf(count))));
                return true;
            } catch (NumberFormatException ignored) {
                // A count that is not a number falls through to the usage message.
            }
        }

        sender.sendMessage(plugin.getConfigManager().getMessageComponent("admin-usage"));
        // Every path returns true, so Bukkit never falls back to printing the usage line from
        // plugin.yml.
        return true;
    }
}
