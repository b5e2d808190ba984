// Stand-in (替身): the meta a server keeps for an item; every item's meta takes damage, as in Paper's server.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;

public class SimpleMeta implements Damageable {
    private String displayName;
    private List<String> lore;
    private int damage;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Map<Attribute, List<AttributeModifier>> modifiers = new LinkedHashMap<>();

    public static ItemMeta forType(Material type) {
        if (type == Material.CROSSBOW) return new Crossbow();
        if (type == Material.CHEST) return new Container();
        return new SimpleMeta();
    }

    public String getDisplayName() { return displayName; }

    public void setDisplayName(String name) { displayName = name; }

    public boolean hasLore() { return lore != null && !lore.isEmpty(); }

    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }

    public void setLore(List<String> lines) { lore = lines == null ? null : new ArrayList<>(lines); }

    public int getDamage() { return damage; }

    public void setDamage(int damage) { this.damage = damage; }

    public Map<Enchantment, Integer> getEnchants() { return new LinkedHashMap<>(enchants); }

    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        // Only the upper bound is checked, while Paper also refuses levels below the start level
        // and returns false when that same level was already there.
        if (!ignoreLevelRestriction && level > enchantment.getMaxLevel()) return false;
        enchants.put(enchantment, level);
        return true;
    }

    public boolean removeEnchant(Enchantment enchantment) { return enchants.remove(enchantment) != null; }

    public void removeEnchantments() { enchants.clear(); }

    public Collection<AttributeModifier> getAttributeModifiers(Attribute attribute) {
        return new ArrayList<>(modifiers.getOrDefault(attribute, List.of()));
    }

    /**
     * A duplicate is appended here, while Paper refuses a modifier that is already applied.
     */
    public boolean addAttributeModifier(Attribute attribute, AttributeModifier modifier) {
        return modifiers.computeIfAbsent(attribute, a -> new ArrayList<>()).add(modifier);
    }

    public boolean removeAttributeModifier(Attribute attribute) { return modifiers.remove(attribute) != null; }

    @Override
    public SimpleMeta clone() {
        try {
            SimpleMeta copy = (SimpleMeta) super.clone();
            copy.setLore(lore);
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.modifiers = new LinkedHashMap<>();
            modifiers.forEach((attribute, list) -> copy.modifiers.put(attribute, new ArrayList<>(list)));
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    static class Crossbow extends SimpleMeta implements CrossbowMeta {
        private List<ItemStack> projectiles = new ArrayList<>();

        public List<ItemStack> getChargedProjectiles() { return new ArrayList<>(projectiles); }

        public void addChargedProjectile(ItemStack projectile) { projectiles.add(projectile); }

        @Override
        public Crossbow clone() {
            Crossbow copy = (Crossbow) super.clone();
            copy.projectiles = new ArrayList<>(projectiles);
            return copy;
        }
    }

    static class Container extends SimpleMeta implements BlockStateMeta {
        private Chest chest = new Chest();

        /**
         * The live chest is returned, so changing it changes this meta at once, while Paper hands
         * out a copy that counts only through setBlockState.
         */
        public BlockState getBlockState() { return chest; }

        @Override
        public Container clone() {
            Container copy = (Container) super.clone();
            copy.chest = new Chest();
            ItemStack[] contents = chest.getInventory().getContents();
            for (int i = 0; i < contents.length; i++) copy.chest.getInventory().setItem(i, contents[i]);
            return copy;
        }
    }
}
