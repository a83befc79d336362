// Stand-in for the Bukkit server API, written from the plug-in's calls.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack {
    private final Material material;
    private ItemMeta meta;

    public ItemStack(Material material) {
        this.material = material;
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    /** The stored meta, or a new one of the kind the material takes. */
    public ItemMeta getItemMeta() {
        // Gives the stored meta itself; Bukkit gives a copy.
        return meta != null ? meta : material == Material.PLAYER_HEAD ? new SkullMeta() : new ItemMeta();
    }

    public void setItemMeta(ItemMeta meta) {
        this.meta = meta;
    }

    @Override
    public String toString() {
        return material + " " + getItemMeta();
    }
}
