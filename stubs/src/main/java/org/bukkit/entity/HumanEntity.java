// Stand-in for the Bukkit/Paper server API: a human entity, which can have a menu open.
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;

public interface HumanEntity extends Entity {
    String getName();

    void openInventory(Inventory inventory);

    void closeInventory();
}
