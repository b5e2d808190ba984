// Stand-in (替身) for Paper's Chest: a block state holding 27 slots.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class Chest implements BlockState, InventoryHolder {
    private final Inventory inventory = new Inventory(27, "Chest");

    public Inventory getInventory() { return inventory; }
}
