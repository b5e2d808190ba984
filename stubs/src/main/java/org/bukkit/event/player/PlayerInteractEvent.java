// Stand-in (替身) for Paper's PlayerInteractEvent: a player clicks a block.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;

public class PlayerInteractEvent {
    private final Player player;
    private final Action action;
    private final Block block;
    private boolean cancelled;

    public PlayerInteractEvent(Player player, Action action, Block block) {
        this.player = player;
        this.action = action;
        this.block = block;
    }

    public Player getPlayer() { return player; }

    public Action getAction() { return action; }

    public Block getClickedBlock() { return block; }

    public boolean isCancelled() { return cancelled; }

    /**
     * Just a flag; Paper's cancel denies both block use and item use.
     */
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
