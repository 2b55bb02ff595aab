/*
 * Handles the reason-edit command and its completion. After the manage-permission check, it needs
 * an ID and at least one word of reason. The ID must parse as an int, and the remaining words are
 * joined into the new reason. The report manager's editReport then reports whether that ID exists.
 * Completion offers matching report IDs for the first argument only.
 */
package com.meltaro.reports.commands;

import com.meltaro.reports.EnterReports;
import com.meltaro.reports.models.Report;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.util.StringUtil;

/**
 * /edit-report <id> <new reason...>: replaces the reason of a report; ReportManager also refreshes
 * its time.
 */
public class EditReportCommand implements CommandExecutor, TabCompleter {
    private final EnterReports plugin;

    public EditReportCommand(EnterReports plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("entreports.manage")) {
            sender.sendMessage(plugin.getConfigManager().getMessageComponent("no-permission"));
            return true;
        }

        // An ID with no reason words is a usage error, so the reason can never be empty.
        if (args.length < 2) {
            sender.sendMessage(plugin.getConfigManager().getMessageComponent("edit-usage"));
            return true;
        }

        int id;
        try {
            // Text or values outside the int range get invalid-id before any lookup; for example
            // "/edit-report x y" never reaches the manager.
            id = Integer.parseInt(args[0]);
        } catch (NumberFormatException e) {
            sender.sendMessage(plugin.getConfigManager().getMessageComponent("invalid-id"));
            return true;
        }

        String reason = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
        // A false result means no report has this ID; for example "/edit-report 9 x" with only
        // report 1 gives report-not-found.
        if (!plugin.getReportManager().editReport(id, reason)) {
            sender.sendMessage(plugin.getConfigManager().getMessageComponent("report-not-found"));
            return true;
        }

        sender.sendMessage(plugin.getConfigManager().getMessageComponent("report-edited")
                .replaceText(b -> b.matchLiteral("%id%").replacement(String.valueOf(id))));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        if (args.length == 1) {
            List<String> ids = new ArrayList<>();
            // The IDs are read from the manager on each keystroke, so deleted reports drop out of
            // the suggestions at once.
            for (Report report : plugin.getReportManager().getReports()) {
                ids.add(String.valueOf(report.getId()));
            }
            // Keeps only IDs that start with the typed text, ignoring case; an empty argument
            // offers them all.
            StringUtil.copyPartialMatches(args[0], ids, completions);
        }
        // Later arguments get an empty list rather than null, so Bukkit suggests no player names
        // while the reason is typed.
        return completions;
    }
}
