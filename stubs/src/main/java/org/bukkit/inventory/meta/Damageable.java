// Stand-in (替身) for Paper's Damageable: the durability an item has lost.
package org.bukkit.inventory.meta;

public interface Damageable extends ItemMeta {
    int getDamage();

    void setDamage(int damage);
}
