// Stand-in (替身) for Paper's Player: the one player online, who keeps and shows what it is sent.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class Player implements HumanEntity, OfflinePlayer, CommandSender {
    public final List<String> messages = new ArrayList<>();
    public final List<Sound> sounds = new ArrayList<>();
    private final Consumer<String> out;
    private final World world;
    private final Location location = new Location();
    private final Inventory inventory = new Inventory(36, "Inventory");
    private int level;
    private boolean sneaking;
    private boolean op;
    private InventoryView view;
    private ItemStack cursor;

    public Player(World world, Consumer<String> out) {
        this.world = world;
        this.out = out;
    }

    public void sendMessage(String message) {
        messages.add(message);
        out.accept("[message] " + message);
    }

    public void playSound(Location at, Sound sound, float volume, float pitch) {
        sounds.add(sound);
        out.accept("[sound] " + sound);
    }

    /**
     * Any permission holds only for an op here, while Paper also applies permission defaults and
     * attachments.
     */
    public boolean hasPermission(String permission) { return op; }

    public void setOp(boolean op) { this.op = op; }

    public int getLevel() { return level; }

    public void setLevel(int level) { this.level = level; }

    public boolean isSneaking() { return sneaking; }

    public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }

    public Location getLocation() { return location; }

    public World getWorld() { return world; }

    public Inventory getInventory() { return inventory; }

    public ItemStack getItemOnCursor() { return cursor; }

    public void setItemOnCursor(ItemStack item) { cursor = item; }

    public InventoryView getOpenInventory() { return view; }

    /**
     * No open event is fired here, unlike Paper, which calls InventoryOpenEvent and lets it stop
     * the opening.
     */
    public InventoryView openInventory(Inventory top) {
        if (view != null) closeInventory();
        view = new InventoryView(top, inventory, this);
        return view;
    }

    public void closeInventory() {
        if (view == null) return;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(view));
        view = null;
        // 光标上的物品回到背包，放不下的掉在脚下
        if (cursor != null) inventory.addItem(cursor).values().forEach(left -> world.dropItemNaturally(location, left));
        cursor = null;
    }

    public void updateInventory() {
    }
}
