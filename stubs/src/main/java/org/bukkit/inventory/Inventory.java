// Stand-in (替身) for Paper's Inventory: numbered slots; addItem stacks and returns what did not fit.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.Material;

public class Inventory {
    private final ItemStack[] contents;
    final String title;

    public Inventory(int size, String title) {
        this.contents = new ItemStack[size];
        this.title = title;
    }

    public int getSize() { return contents.length; }

    public ItemStack getItem(int slot) {
        ItemStack item = contents[slot];
        return item == null || item.getType() == Material.AIR || item.getAmount() <= 0 ? null : item;
    }

    /**
     * The stack is kept by reference, while Paper stores a copy, so later changes to the passed
     * stack show here but not there.
     */
    public void setItem(int slot, ItemStack item) { contents[slot] = item; }

    public ItemStack[] getContents() {
        ItemStack[] copy = new ItemStack[contents.length];
        Arrays.setAll(copy, this::getItem);
        return copy;
    }

    public void clear() { Arrays.fill(contents, null); }

    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int rest = items[i].getAmount();
            // 先补满相同物品的堆叠，再放入空格
            for (int pass = 0; pass < 2; pass++) {
                for (int slot = 0; slot < contents.length && rest > 0; slot++) {
                    ItemStack here = getItem(slot);
                    if (pass == 0 ? !items[i].isSimilar(here) : here != null) continue;
                    ItemStack put = here == null ? items[i].clone() : here;
                    int start = here == null ? 0 : here.getAmount();
                    int moved = Math.min(rest, put.getMaxStackSize() - start);
                    put.setAmount(start + moved);
                    contents[slot] = put;
                    rest -= moved;
                }
            }
            if (rest > 0) {
                ItemStack left = items[i].clone();
                left.setAmount(rest);
                leftover.put(i, left);
            }
        }
        return leftover;
    }
}
