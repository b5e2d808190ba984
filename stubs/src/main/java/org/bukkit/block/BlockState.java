// Stand-in (替身) for Paper's BlockState.
package org.bukkit.block;

public interface BlockState {
}
