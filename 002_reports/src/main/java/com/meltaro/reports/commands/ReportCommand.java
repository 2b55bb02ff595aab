/*
 * Lets an in-game player file a report. Console senders are refused, and fewer than two arguments
 * get the usage message. A name that is neither online nor known from an earlier session is
 * rejected. Otherwise the remaining arguments become the reason, the report manager records it
 * with reporter and target, and the sender gets a confirmation naming the target.
 */
package com.meltaro.reports.commands;

import com.meltaro.reports.EnterReports;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /report <player> <reason...>: any player files a report on a player who is online or has played
 * before. The reason is every argument after the name.
 */
public class ReportCommand implements CommandExecutor {
    private final EnterReports plugin;

    public ReportCommand(EnterReports plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getConfigManager().getMessageComponent("players-only"));
            return true;
        }

        if (args.length < 2) {
            sender.sendMessage(plugin.getConfigManager().getMessageComponent("report-usage"));
            return true;
        }

        // Looking up by name always yields an OfflinePlayer, even for a name that never joined, so
        // the online/played-before check is what rejects unknown names.
        OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
        if (!target.isOnline() && !target.hasPlayedBefore()) {
            sender.sendMessage(plugin.getConfigManager().getMessageComponent("player-not-found")
                    .replaceText(b -> b.matchLiteral("%player%").replacement(args[0])));
            return true;
        }

        // Everything after the name is joined with single spaces; for example "/report Alice fly
        // high" gives the reason "fly high".
        String reason = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
        plugin.getReportManager().createReport(player, target, reason);
        // %target% uses the name Bukkit stores for the target, not the typed argument.
        sender.sendMessage(plugin.getConfigManager().getMessageComponent("report-sent")
                .replaceText(b -> b.matchLiteral("%target%").replacement(target.getName())));
        return true;
    }
}
