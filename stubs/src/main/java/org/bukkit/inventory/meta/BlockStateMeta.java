// Stand-in (替身) for Paper's BlockStateMeta: the block state an item places, such as a chest and its contents.
package org.bukkit.inventory.meta;

import org.bukkit.block.BlockState;

public interface BlockStateMeta extends ItemMeta {
    BlockState getBlockState();
}
