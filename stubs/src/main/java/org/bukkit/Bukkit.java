// Stand-in for the Bukkit server API, written from the plug-in's calls.
package org.bukkit;

import org.bukkit.inventory.Inventory;

public final class Bukkit {
    /** The one loaded world. */
    private static final World WORLD = new World("world");

    /**
     * Only "world" exists here; any other name gives null.
     */
    public static World getWorld(String name) {
        return WORLD.getName().equals(name) ? WORLD : null;
    }

    public static Inventory createInventory(Object holder, int size, String title) {
        if (size <= 0 || size > 54 || size % 9 != 0) throw new IllegalArgumentException("Inventory size must be a multiple of 9 up to 54: " + size);
        return new Inventory(size, title);
    }
}
