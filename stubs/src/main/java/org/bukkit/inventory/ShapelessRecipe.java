// Stand-in (替身) for Paper's ShapelessRecipe.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;

public class ShapelessRecipe implements Recipe {
    private final ItemStack result;
    private final List<ItemStack> ingredients = new ArrayList<>();

    public ShapelessRecipe(ItemStack result) { this.result = result; }

    /**
     * There is no limit of nine ingredients here; Paper throws past nine.
     */
    public ShapelessRecipe addIngredient(Material ingredient) {
        ingredients.add(new ItemStack(ingredient));
        return this;
    }

    public List<ItemStack> getIngredientList() { return new ArrayList<>(ingredients); }

    @Override
    public ItemStack getResult() { return result.clone(); }
}
