/*
 * Deletes reports from a command once the sender has either the manage or the delete permission,
 * with the first argument choosing one of three paths. A plain number deletes that one report, a
 * comma-separated list of numbers deletes every listed report that exists, and any other text goes
 * to the report manager as a target name whose reports are removed. Each path answers with a
 * configured message, filling in %id%, %count% or %target%. Tab completion offers known target
 * names and report IDs for that same argument.
 */
package com.meltaro.reports.commands;

import com.meltaro.reports.EnterReports;
import com.meltaro.reports.models.Report;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.util.StringUtil;

public class RReportCommand implements CommandExecutor, TabCompleter {
    private final EnterReports plugin;

    public RReportCommand(EnterReports plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("entreports.manage") && !sender.hasPermission("entreports.delete")) {
            sender.sendMessage(plugin.getConfigManager().getMessageComponent("no-permission"));
            return true;
        }

        // Only args[0] is read, and any further arguments are ignored.
        if (args.length < 1) {
            sender.sendMessage(plugin.getConfigManager().getMessageComponent("rreport-usage"));
            return true;
        }

        String argument = args[0];

        // The pattern admits digits with single commas between them and nothing else. So "12" and
        // "3,9" pass, while "3,,9" or "-1" fall through to the target-name path.
        if (argument.matches("\\d+(,\\d+)*")) {
            if (!argument.contains(",")) {
                try {
                    // Digits past the int range, such as "99999999999", throw here and give the
                    // invalid-id message rather than not-found.
                    int id = Integer.parseInt(argument);
                    if (plugin.getReportManager().getReport(id) != null) {
                        plugin.getReportManager().deleteReport(id);
                        sender.sendMessage(plugin.getConfigManager().getMessageComponent("report-deleted").replaceText(b -> b.matchLiteral("%id%").replacement(String.valueOf(id))));
                        return true;
                    } else {
                        sender.sendMessage(plugin.getConfigManager().getMessageComponent("report-not-found"));
                        return true;
                    }
                } catch (NumberFormatException e) {
                    sender.sendMessage(plugin.getConfigManager().getMessageComponent("invalid-id"));
                    return true;
                }
            } else {
                // IDs in a list that fail to parse, match no report or repeat are skipped. Only the
                // IDs collected here are deleted and counted in the message.
                List<Integer> ids = new ArrayList<>();
                String[] idStrings = argument.split(",");

                for (String idStr : idStrings) {
                    try {
                        int id = Integer.parseInt(idStr.trim());
                        // The contains check keeps a repeated ID out. With reports 3 and 9
                        // present, "3,3,9" deletes two reports and gives a count of 2.
                        if (plugin.getReportManager().getReport(id) != null && !ids.contains(id)) {
                            ids.add(id);
                        }
                    } catch (NumberFormatException ignored) {}
                }

                if (ids.isEmpty()) {
                    sender.sendMessage(plugin.getConfigManager().getMessageComponent("no-valid-ids"));
                    return true;
                }

                plugin.getReportManager().deleteReportsByIds(ids);
                sender.sendMessage(plugin.getConfigManager().getMessageComponent("reports-deleted-multiple").replaceText(b -> b.matchLiteral("%count%").replacement(String.valueOf(ids.size()))));
                return true;
            }
        } else {
            // Any argument that is not a pure ID list reaches this path, including names that
            // contain digits.
            plugin.getReportManager().deleteReportsByTargetName(argument);
            sender.sendMessage(plugin.getConfigManager().getMessageComponent("reports-deleted-by-target").replaceText(b -> b.matchLiteral("%target%").replacement(argument)));
            return true;
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();

        if (args.length == 1) {
            // Names and IDs share one set, so a name that is itself a number appears once. The
            // HashSet gives the suggestions no fixed order.
            Set<String> suggestions = new HashSet<>(plugin.getReportManager().getCachedTargetNames());
            for (Report report : plugin.getReportManager().getReports()) {
                suggestions.add(String.valueOf(report.getId()));
            }
            // copyPartialMatches keeps only suggestions that begin with what has been typed so
            // far, ignoring case.
            StringUtil.copyPartialMatches(args[0], new ArrayList<>(suggestions), completions);
        }

        // Past the first argument the list stays empty, so nothing is suggested.
        return completions;
    }
}
