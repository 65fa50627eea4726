// Stand-in for the Bukkit/Paper server API: an inventory (a menu).
package org.bukkit.inventory;

public interface Inventory {
    int getSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack item);
}
