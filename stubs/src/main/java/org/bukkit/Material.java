// Stand-in (替身) for Paper's Material: only the materials used, with vanilla max durability and max stack size.
package org.bukkit;

/**
 * Only these constants exist here; Paper's Material has every block and item and many more
 * methods.
 */
public enum Material {
    AIR(0, 0), STONE(0, 64), ANVIL(0, 64), CHIPPED_ANVIL(0, 64), DAMAGED_ANVIL(0, 64),
    GRINDSTONE(0, 64), ENCHANTING_TABLE(0, 64), CHEST(0, 64), GRAY_STAINED_GLASS_PANE(0, 64),
    OAK_PLANKS(0, 64), STICK(0, 64), IRON_INGOT(0, 64), DIAMOND(0, 64), NETHERITE_INGOT(0, 64),
    FLINT(0, 64), STRING(0, 64), BOWL(0, 64), TRIPWIRE_HOOK(0, 64), ARROW(0, 64),
    NETHERITE_UPGRADE_SMITHING_TEMPLATE(0, 64), COAST_ARMOR_TRIM_SMITHING_TEMPLATE(0, 64),
    ENCHANTED_BOOK(0, 1), FLINT_AND_STEEL(64, 1), IRON_SWORD(250, 1), DIAMOND_SWORD(1561, 1),
    NETHERITE_SWORD(2031, 1), DIAMOND_PICKAXE(1561, 1), DIAMOND_AXE(1561, 1), CROSSBOW(465, 1),
    CHAINMAIL_CHESTPLATE(240, 1);

    private final short maxDurability;
    private final int maxStackSize;

    Material(int maxDurability, int maxStackSize) {
        this.maxDurability = (short) maxDurability;
        this.maxStackSize = maxStackSize;
    }

    public short getMaxDurability() { return maxDurability; }
    public int getMaxStackSize() { return maxStackSize; }
}
