// Stand-in (替身) for Paper's InventoryClickEvent: a click on one raw slot of an open view.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent {
    private final InventoryView view;
    private final int rawSlot;
    private final boolean shiftClick;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, int rawSlot, boolean shiftClick) {
        this.view = view;
        this.rawSlot = rawSlot;
        this.shiftClick = shiftClick;
    }

    public InventoryView getView() { return view; }

    public HumanEntity getWhoClicked() { return view.getPlayer(); }

    public int getRawSlot() { return rawSlot; }

    public boolean isShiftClick() { return shiftClick; }

    // 原始槽位先编号顶部物品栏，再编号玩家背包
    public Inventory getClickedInventory() {
        int topSize = view.getTopInventory().getSize();
        return rawSlot < topSize ? view.getTopInventory() : view.getBottomInventory();
    }

    /**
     * This stub just subtracts the top size. Paper maps bottom raw slots to player-inventory
     * indexes, with the hotbar at 0–8 and the main rows at 9–35.
     */
    public int getSlot() {
        int topSize = view.getTopInventory().getSize();
        return rawSlot < topSize ? rawSlot : rawSlot - topSize;
    }

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
