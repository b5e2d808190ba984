// Stand-in (替身) for Paper's CrossbowMeta: the projectiles a crossbow is charged with.
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.inventory.ItemStack;

public interface CrossbowMeta extends ItemMeta {
    List<ItemStack> getChargedProjectiles();

    void addChargedProjectile(ItemStack projectile);
}
