// Stand-in for the Paper API: a command that a plugin declares in its plugin.yml.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

public class PluginCommand extends Command {
    private final String usage;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, String usage) {
        super(name);
        this.usage = usage;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    /** As a server does: an error reaches the sender as a notice, and false sends the usage line. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        boolean done;
        try {
            done = executor != null && executor.onCommand(sender, this, label, args);
        } catch (RuntimeException e) {
            e.printStackTrace();
            sender.sendMessage(Component.text("An internal error occurred while attempting to perform this command"));
            return false;
        }
        if (!done && usage != null) {
            sender.sendMessage(Component.text(usage.replace("<command>", label)));
        }
        return done;
    }

    /** Uses the tab completer, or else the executor when it completes too. */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        TabCompleter source = completer != null ? completer
                : executor instanceof TabCompleter executorCompleter ? executorCompleter : null;
        List<String> completions = source == null ? null : source.onTabComplete(sender, this, alias, args);
        return completions == null ? new ArrayList<>() : completions;
    }
}
