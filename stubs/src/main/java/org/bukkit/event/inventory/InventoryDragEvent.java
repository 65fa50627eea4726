// Stand-in for the Bukkit/Paper server API: a drag across an open inventory.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;

public class InventoryDragEvent extends InventoryInteractEvent {
    public InventoryDragEvent(HumanEntity who, Inventory top, int rawSlot) {
        super(who, top);
    }
}
