// Stand-in (替身) for Paper's Recipe.
package org.bukkit.inventory;

public interface Recipe {
    ItemStack getResult();
}
