// Stand-in (替身) for Paper's AttributeModifier: a named amount added to an attribute in one slot.
package org.bukkit.attribute;

import java.util.UUID;

import org.bukkit.inventory.EquipmentSlot;

public class AttributeModifier {
    private final String name;
    private final double amount;

    public enum Operation { ADD_NUMBER, MULTIPLY_SCALAR_1 }

    public AttributeModifier(UUID uuid, String name, double amount, Operation operation, EquipmentSlot slot) {
        this.name = name;
        this.amount = amount;
    }

    public String getName() { return name; }

    public double getAmount() { return amount; }
}
