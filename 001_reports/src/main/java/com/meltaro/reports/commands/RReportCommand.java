package com.meltaro.reports.commands;

import com.meltaro.reports.LegendaryReports;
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

/**
 * Handles deleting reports by a single ID, a comma-separated ID list, or a target name. It also
 * tab-completes existing IDs and target names.
 */
public class RReportCommand implements CommandExecutor, TabCompleter {
    private final LegendaryReports plugin;

    public RReportCommand(LegendaryReports plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label,
            String[] args) {

        // Holding either permission is enough to delete.
        if (!sender.hasPermission("legendaryreports.manage") && !sender.hasPermission("legendaryreports.delete")) {
            sender.sendMessage(plugin.getConfigManager().getMessageComponent("no-permission"));
            return true;
        }

        if (args.length < 1) {
            sender.sendMessage(plugin.getConfigManager().getMessageComponent("rreport-usage"));
            return true;
        }

        String argument = args[0];

        // Verificar si es un número o un nombre de jugador
        if (argument.matches("[\\d,]+")) {
            // Solo números y comas, es un ID o lista de IDs
            if (argument.contains(",")) {
                // Múltiples IDs separados por coma
                List<Integer> ids = new ArrayList<>();
                // Blank pieces such as the empty middle of "3,,5" are skipped. A repeated ID like
                // "3,3" is added once and counts once in %count%.
                String[] idStrings = argument.split(",");
                for (String idStr : idStrings) {
                    try {
                        int id = Integer.parseInt(idStr.trim());
                        // Only IDs that exist right now are kept, so %count% reflects found
                        // reports, not the pieces typed.
                        if (plugin.getReportManager().getReport(id) != null && !ids.contains(id)) {
                            ids.add(id);
                        }
                    } catch (NumberFormatException e) {
                        // Ignorar IDs inválidos
                    }
                }
                // Every piece was invalid or unknown, so nothing is deleted.
                if (ids.isEmpty()) {
                    sender.sendMessage(plugin.getConfigManager().getMessageComponent("no-valid-ids"));
                    return true;
                }

                plugin.getReportManager().deleteReportsByIds(ids);
                sender.sendMessage(plugin.getConfigManager().getMessageComponent("reports-deleted-multiple")
                        .replaceText(builder -> builder.matchLiteral("%count%").replacement(String.valueOf(ids.size()))));
                return true;
            } else {
                // ID único
                try {
                    // Reached only without a comma. A value beyond int range lands in the catch
                    // below.
                    int id = Integer.parseInt(argument);
                    if (plugin.getReportManager().getReport(id) != null) {
                        plugin.getReportManager().deleteReport(id);
                        sender.sendMessage(plugin.getConfigManager().getMessageComponent("report-deleted")
                                .replaceText(builder -> builder.matchLiteral("%id%").replacement(String.valueOf(id))));
                        return true;
                    } else {
                        sender.sendMessage(plugin.getConfigManager().getMessageComponent("report-not-found"));
                        return true;
                    }
                } catch (NumberFormatException e) {
                    sender.sendMessage(plugin.getConfigManager().getMessageComponent("invalid-id"));
                    return true;
                }
            }
        } else {
            // No es solo números y comas, es probablemente un nombre de jugador
            // No existence check on this path. The success message is sent even when the name
            // matched no reports.
            plugin.getReportManager().deleteReportsByTargetName(argument);
            sender.sendMessage(plugin.getConfigManager().getMessageComponent("reports-deleted-by-target")
                    .replaceText(builder -> builder.matchLiteral("%target%").replacement(argument)));
            return true;
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias,
            String[] args) {
        List<String> completions = new ArrayList<>();
        if (args.length == 1) {
            // Sugerir IDs y nombres de jugadores que tienen reportes
            Set<String> suggestions = new HashSet<>();
            List<Report> reports = plugin.getReportManager().getReports();

            for (Report report : reports) {
                suggestions.add(String.valueOf(report.getId()));
                suggestions.add(report.getTargetName());
            }

            // The set removes duplicates because a target with several reports yields one name.
            // Suggestion order is not fixed.
            StringUtil.copyPartialMatches(args[0], new ArrayList<>(suggestions), completions);
        }
        return completions;
    }
}
