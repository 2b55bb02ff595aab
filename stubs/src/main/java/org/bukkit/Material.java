// Stand-in for the Paper API: the item materials the plugins and their config.yml name.
package org.bukkit;

public enum Material {
    AIR, PAPER, MAP, ARROW, GRAY_STAINED_GLASS_PANE, LIME_WOOL, RED_WOOL
}
