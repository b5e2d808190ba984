// Stand-in (替身) for Paper's InventoryCloseEvent.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/**
 * Has no close reason, which Paper's event provides.
 */
public class InventoryCloseEvent {
    private final InventoryView view;

    public InventoryCloseEvent(InventoryView view) { this.view = view; }

    public InventoryView getView() { return view; }

    public HumanEntity getPlayer() { return view.getPlayer(); }

    public Inventory getInventory() { return view.getTopInventory(); }
}
