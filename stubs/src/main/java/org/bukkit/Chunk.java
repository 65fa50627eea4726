// Stand-in for the Bukkit/Paper server API: a chunk (always loaded).
package org.bukkit;

public interface Chunk {
    boolean load();
}
