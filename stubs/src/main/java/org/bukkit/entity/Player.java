// Stand-in for the Paper API: an online player. Ops hold every permission, others those granted.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

public class Player extends OfflinePlayer implements CommandSender {
    private final Server server;
    private final Set<String> permissions = new HashSet<>();
    private boolean op;
    private Inventory openInventory;

    public Player(Server server, String name) {
        super(name);
        this.server = server;
    }

    @Override
    public boolean isOnline() {
        return true;
    }

    @Override
    public boolean hasPlayedBefore() {
        // This is always true here, even on a first join, where Paper gives false.
        return true;
    }

    @Override
    public void sendMessage(Component message) {
        server.print(getName() + ": " + PlainTextComponentSerializer.plainText().serialize(message));
    }

    @Override
    public boolean hasPermission(String permission) {
        return op || permissions.contains(permission);
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public void addPermission(String permission) {
        permissions.add(permission);
    }

    /** Shows the menu: its title and what each slot holds. */
    public void openInventory(Inventory inventory) {
        openInventory = inventory;
        server.print(getName() + " opens menu " + inventory.describe());
    }

    public void closeInventory() {
        if (openInventory == null) return;
        openInventory = null;
        server.print(getName() + " closes menu");
    }

    public Inventory getOpenInventory() {
        // This is null when no menu is open, whereas Paper always returns a view, which is the
        // player's own inventory then.
        return openInventory;
    }
}
