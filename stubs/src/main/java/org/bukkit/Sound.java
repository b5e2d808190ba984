// Stand-in (替身) for Paper's Sound: the sounds the plug-in plays.
package org.bukkit;

public enum Sound {
    BLOCK_ANVIL_USE, BLOCK_ENCHANTMENT_TABLE_USE, BLOCK_GRINDSTONE_USE, ENTITY_VILLAGER_NO
}
