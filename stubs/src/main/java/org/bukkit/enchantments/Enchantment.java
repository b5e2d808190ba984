// Stand-in (替身) for Paper's Enchantment: a few vanilla enchantments, the items they fit, their levels and conflicts.
package org.bukkit.enchantments;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;

public class Enchantment {
    private static final List<Enchantment> VALUES = new ArrayList<>();

    public static final Enchantment SHARPNESS = new Enchantment("sharpness", 5, "damage", "_SWORD", "_AXE");
    public static final Enchantment SMITE = new Enchantment("smite", 5, "damage", "_SWORD", "_AXE");
    public static final Enchantment BANE_OF_ARTHROPODS = new Enchantment("bane_of_arthropods", 5, "damage", "_SWORD", "_AXE");
    public static final Enchantment KNOCKBACK = new Enchantment("knockback", 2, null, "_SWORD");
    public static final Enchantment FIRE_ASPECT = new Enchantment("fire_aspect", 2, null, "_SWORD");
    public static final Enchantment LOOTING = new Enchantment("looting", 3, null, "_SWORD");
    /**
     * Efficiency, fortune and silk touch fit only pickaxes and axes here, while Paper also lets
     * shovels and hoes take them.
     */
    public static final Enchantment EFFICIENCY = new Enchantment("efficiency", 5, null, "_PICKAXE", "_AXE");
    public static final Enchantment FORTUNE = new Enchantment("fortune", 3, "drops", "_PICKAXE", "_AXE");
    public static final Enchantment SILK_TOUCH = new Enchantment("silk_touch", 1, "drops", "_PICKAXE", "_AXE");
    public static final Enchantment MULTISHOT = new Enchantment("multishot", 1, "shot", "CROSSBOW");
    public static final Enchantment PIERCING = new Enchantment("piercing", 4, "shot", "CROSSBOW");
    public static final Enchantment QUICK_CHARGE = new Enchantment("quick_charge", 3, null, "CROSSBOW");
    public static final Enchantment UNBREAKING = new Enchantment("unbreaking", 3, null);
    public static final Enchantment MENDING = new Enchantment("mending", 1, null);

    private final NamespacedKey key;
    private final int maxLevel;
    private final String conflictGroup;
    private final String[] itemSuffixes;

    private Enchantment(String key, int maxLevel, String conflictGroup, String... itemSuffixes) {
        this.key = new NamespacedKey(key);
        this.maxLevel = maxLevel;
        this.conflictGroup = conflictGroup;
        this.itemSuffixes = itemSuffixes;
        VALUES.add(this);
    }

    /**
     * Only the fourteen enchantments declared above exist, unlike the full vanilla set in Paper.
     */
    public static Enchantment[] values() { return VALUES.toArray(new Enchantment[0]); }

    public NamespacedKey getKey() { return key; }

    public int getStartLevel() { return 1; }

    public int getMaxLevel() { return maxLevel; }

    /**
     * An enchantment with no group conflicts with nothing here, not even itself, while in Paper
     * every enchantment conflicts with itself.
     */
    public boolean conflictsWith(Enchantment other) {
        return conflictGroup != null && conflictGroup.equals(other.conflictGroup);
    }

    // 无后缀的附魔适用于所有有耐久的物品
    public boolean canEnchantItem(ItemStack item) {
        String name = item.getType().name();
        if (item.getType().getMaxDurability() <= 0) return false;
        if (itemSuffixes.length == 0) return true;
        for (String suffix : itemSuffixes) {
            if (name.endsWith(suffix)) return true;
        }
        return false;
    }
}
