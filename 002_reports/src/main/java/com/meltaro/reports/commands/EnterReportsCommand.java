/*
 * Handles the admin command and its completion. A permission check comes first. A single "reload"
 * argument re-reads the configuration, and "fake <n>" asks the report manager for n generated
 * reports. Any other input, including a count that is not a number, gets the admin usage message.
 * Completion offers the two subcommand words for the first argument.
 */
package com.meltaro.reports.commands;

import com.meltaro.reports.EnterReports;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.util.StringUtil;

/**
 * /enter-reports reload | fake <count>: reloads config.yml or adds fake reports.
 */
public class EnterReportsCommand implements CommandExecutor, TabCompleter {
    private final EnterReports plugin;

    public EnterReportsCommand(EnterReports plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The permission is checked before the arguments, so a sender without it gets
        // no-permission even for bad input.
        if (!sender.hasPermission("entreports.manage")) {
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
                // Text or out-of-range numbers fall to the catch and then to usage; zero or
                // negative counts reach the manager as they are.
                int count = Integer.parseInt(args[1]);
                plugin.getReportManager().createFakeReports(count);
                sender.sendMessage(plugin.getConfigManager().getMessageComponent("fake-created")
                        .replaceText(b -> b.matchLiteral("%count%").replacement(String.valueOf(count))));
                return true;
            } catch (NumberFormatException ignored) {
                // A count that is not a number falls through to the usage message.
            }
        }

        sender.sendMessage(plugin.getConfigManager().getMessageComponent("admin-usage"));
        // Every path returns true, so Bukkit never prints the plugin.yml usage line itself.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        if (args.length == 1) {
            // Only the first argument completes: an empty one gives "reload, fake" in this order,
            // and "f" gives just "fake".
            StringUtil.copyPartialMatches(args[0], List.of("reload", "fake"), completions);
        }
        // An empty list after the first argument stops Bukkit from suggesting player names.
        return completions;
    }
}
