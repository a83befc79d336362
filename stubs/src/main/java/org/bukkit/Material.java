// Stand-in for the Bukkit server API, written from the plug-in's calls.
package org.bukkit;

public enum Material {
    /**
     * Only two constants; other Bukkit material names fail here.
     */
    PLAYER_HEAD, GRAY_STAINED_GLASS_PANE
}
