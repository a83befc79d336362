// Stand-in for the Bukkit server API, written from the plug-in's calls.
package org.bukkit.event.inventory;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent {
    private final Inventory view;
    private final Player whoClicked;
    private final ItemStack currentItem;
    private final ClickType click;
    private boolean cancelled;

    public InventoryClickEvent(Inventory view, Player whoClicked, ItemStack currentItem, ClickType click) {
        this.view = view;
        this.whoClicked = whoClicked;
        this.currentItem = currentItem;
        this.click = click;
    }

    /**
     * Gives the inventory itself, unlike Bukkit, whose getView returns an InventoryView over the
     * top and bottom inventories.
     */
    public Inventory getView() { return view; }
    public CommandSender getWhoClicked() { return whoClicked; }
    public ItemStack getCurrentItem() { return currentItem; }
    public ClickType getClick() { return click; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
