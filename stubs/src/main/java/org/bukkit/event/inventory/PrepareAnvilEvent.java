// Stand-in of the Bukkit API for building and running DefenceZ here.
package org.bukkit.event.inventory;

import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.ItemStack;

public class PrepareAnvilEvent {
    private final AnvilInventory inventory;
    private ItemStack result;

    /**
     * Built from the inventory alone; Bukkit's takes the open inventory view.
     */
    public PrepareAnvilEvent(AnvilInventory inventory, ItemStack result) {
        this.inventory = inventory;
        this.result = result;
    }

    public AnvilInventory getInventory() {
        return inventory;
    }

    public ItemStack getResult() {
        return result;
    }

    public void setResult(ItemStack result) {
        this.result = result;
    }
}
