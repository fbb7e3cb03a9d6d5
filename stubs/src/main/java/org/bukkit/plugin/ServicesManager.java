// Stand-in of the Bukkit API for building and running DefenceZ here.
package org.bukkit.plugin;

public interface ServicesManager {
    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
