// Stand-in (替身) for Paper's ItemMeta: name, lore, enchantments and attribute modifiers of an item.
package org.bukkit.inventory.meta;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;

public interface ItemMeta extends Cloneable {
    /**
     * Paper also offers hasDisplayName and hasEnchants, which this stub leaves out.
     */
    String getDisplayName();

    void setDisplayName(String name);

    boolean hasLore();

    List<String> getLore();

    void setLore(List<String> lore);

    Map<Enchantment, Integer> getEnchants();

    boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction);

    boolean removeEnchant(Enchantment enchantment);

    void removeEnchantments();

    Collection<AttributeModifier> getAttributeModifiers(Attribute attribute);

    boolean addAttributeModifier(Attribute attribute, AttributeModifier modifier);

    boolean removeAttributeModifier(Attribute attribute);

    ItemMeta clone();
}
