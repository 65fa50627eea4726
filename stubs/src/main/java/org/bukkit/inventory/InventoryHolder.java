// Stand-in for the Bukkit/Paper server API: something that owns an inventory.
package org.bukkit.inventory;

public interface InventoryHolder {
}
