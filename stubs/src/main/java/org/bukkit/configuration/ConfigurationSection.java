// Stand-in of the Bukkit API for building and running DefenceZ here.
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);

    void set(String path, Object value);

    int getInt(String path);

    int getInt(String path, int def);

    double getDouble(String path, double def);

    String getString(String path);

    String getString(String path, String def);

    List<String> getStringList(String path);

    ConfigurationSection getConfigurationSection(String path);
}
