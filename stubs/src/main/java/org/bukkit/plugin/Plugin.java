// Stand-in for the Paper API: a plugin, known by the name in its plugin.yml.
package org.bukkit.plugin;

public interface Plugin {
    String getName();
}
