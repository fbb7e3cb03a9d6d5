// Stand-in of the Bukkit API for building and running DefenceZ here.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Values kept under dotted paths ("defense.level3.health"), one nested section a path part. */
public class MemorySection implements ConfigurationSection {
    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        values.forEach((key, value) -> {
            keys.add(key);
            if (deep && value instanceof MemorySection) {
                ((MemorySection) value).getKeys(true).forEach(child -> keys.add(key + "." + child));
            }
        });
        return keys;
    }

    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return values.get(path);
        }
        Object section = values.get(path.substring(0, dot));
        return section instanceof MemorySection ? ((MemorySection) section).get(path.substring(dot + 1)) : null;
    }

    @Override
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) {
                values.remove(path);
            } else {
                values.put(path, value instanceof Map ? section((Map<?, ?>) value) : value);
            }
            return;
        }
        String head = path.substring(0, dot);
        // A null value still creates the missing sections here; Bukkit returns without creating
        // them.
        if (!(values.get(head) instanceof MemorySection)) {
            values.put(head, new MemorySection());
        }
        ((MemorySection) values.get(head)).set(path.substring(dot + 1), value);
    }

    @Override
    public int getInt(String path) {
        // A missing value gives 0 here, with no defaults section consulted as Bukkit does first.
        return getInt(path, 0);
    }

    @Override
    public int getInt(String path, int def) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    @Override
    public double getDouble(String path, double def) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).doubleValue() : def;
    }

    @Override
    public String getString(String path) {
        return getString(path, null);
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List) {
            ((List<?>) get(path)).forEach(item -> list.add(String.valueOf(item)));
        }
        return list;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
    }

    /** The values as nested maps, as YAML writes them. */
    protected Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        values.forEach((key, value) -> map.put(key, value instanceof MemorySection ? ((MemorySection) value).toMap() : value));
        return map;
    }

    private static MemorySection section(Map<?, ?> map) {
        MemorySection section = new MemorySection();
        map.forEach((key, value) -> section.set(String.valueOf(key), value));
        return section;
    }
}
