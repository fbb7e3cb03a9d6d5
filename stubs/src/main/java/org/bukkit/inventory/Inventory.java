// Stand-in of the Bukkit API for building and running DefenceZ here.
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory {
    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    HashMap<Integer, ItemStack> addItem(ItemStack... items);
}
