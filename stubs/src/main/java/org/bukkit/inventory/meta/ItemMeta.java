// Stand-in for the Bukkit server API, written from the plug-in's calls.
package org.bukkit.inventory.meta;

import java.util.List;

public class ItemMeta {
    private String displayName;
    private List<String> lore = List.of();

    public boolean hasDisplayName() {
        return displayName != null;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setLore(List<String> lore) {
        this.lore = lore;
    }

    /**
     * Prints only the name and lore, unlike Bukkit's fuller meta description.
     */
    @Override
    public String toString() {
        return displayName + " " + lore;
    }
}
