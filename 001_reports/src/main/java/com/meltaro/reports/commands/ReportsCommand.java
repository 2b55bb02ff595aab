/*
 * Opens the report menu for players with the manage permission, always at page 1. The first
 * argument is passed as a target-name filter, or null for all reports. Console senders and players
 * without the permission get a message instead.
 */
package com.meltaro.reports.commands;

import com.meltaro.reports.LegendaryReports;
import com.meltaro.reports.gui.ReportsGUI;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /reports [player]: opens the reports menu on page 1, limited to one target when a name is given.
 */
public class ReportsCommand implements CommandExecutor {
    private final LegendaryReports plugin;

    public ReportsCommand(LegendaryReports plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getConfigManager().getMessageComponent("players-only"));
            return true;
        }

        if (!player.hasPermission("legendaryreports.manage")) {
            player.sendMessage(plugin.getConfigManager().getMessageComponent("no-permission"));
            return true;
        }

        // Only the first argument is used as the filter; the suite shows it matching regardless of
        // case, so "bob" finds Bob.
        ReportsGUI.openReportsMenu(player, 1, args.length > 0 ? args[0] : null);
        return true;
    }
}
