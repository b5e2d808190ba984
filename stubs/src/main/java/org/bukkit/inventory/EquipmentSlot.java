// Stand-in (替身) for Paper's EquipmentSlot.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND
}
