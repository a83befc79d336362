// Stand-in for the Bukkit server API, written from the plug-in's calls.
package org.bukkit.inventory.meta;

import org.bukkit.entity.Player;

public class SkullMeta extends ItemMeta {
    private Player owner;

    public void setOwningPlayer(Player owner) {
        this.owner = owner;
    }
}
