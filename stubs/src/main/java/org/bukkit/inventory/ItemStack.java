// Stand-in of the Bukkit API for building and running DefenceZ here.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private Meta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public boolean hasItemMeta() {
        // True even for a meta with no name, lore or data; Bukkit treats such an empty meta as
        // none.
        return meta != null;
    }

    /** A copy of the item's meta: changes count once it is set back with setItemMeta. */
    public ItemMeta getItemMeta() {
        // Gives a meta even for AIR, where Bukkit returns null.
        return meta == null ? new Meta() : meta.copy();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        // Accepts any meta and always returns true; Bukkit returns false when the meta does not
        // suit the material.
        meta = itemMeta == null ? null : ((Meta) itemMeta).copy();
        return true;
    }

    public boolean isSimilar(ItemStack other) {
        return other != null && other.type == type && Objects.equals(other.meta, meta);
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.setItemMeta(meta);
        return copy;
    }

    private static final class Meta implements ItemMeta, PersistentDataContainer {
        private String displayName;
        private List<String> lore;
        private final Map<NamespacedKey, Object> data = new HashMap<>();

        Meta copy() {
            Meta copy = new Meta();
            copy.displayName = displayName;
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.data.putAll(data);
            return copy;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public void setDisplayName(String name) {
            displayName = name;
        }

        @Override
        public List<String> getLore() {
            return lore == null ? null : new ArrayList<>(lore);
        }

        @Override
        public void setLore(List<String> lore) {
            this.lore = lore == null ? null : new ArrayList<>(lore);
        }

        @Override
        public PersistentDataContainer getPersistentDataContainer() {
            return this;
        }

        @Override
        public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
            data.put(key, value);
        }

        @Override
        public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
            return type.getComplexType().isInstance(data.get(key));
        }

        @Override
        public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
            // A value of another type gives null here; Bukkit throws.
            return has(key, type) ? type.getComplexType().cast(data.get(key)) : null;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Meta && Objects.equals(((Meta) other).displayName, displayName)
                && Objects.equals(((Meta) other).lore, lore) && ((Meta) other).data.equals(data);
        }

        @Override
        public int hashCode() {
            return Objects.hash(displayName, lore, data);
        }
    }
}
