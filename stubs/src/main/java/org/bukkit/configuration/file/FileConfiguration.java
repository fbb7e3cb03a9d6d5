// Stand-in of the Bukkit API for building and running DefenceZ here.
package org.bukkit.configuration.file;

import org.bukkit.configuration.MemorySection;

public abstract class FileConfiguration extends MemorySection {
}
