// Stand-in (替身) for Paper's ShapedRecipe: rows of characters, each character one ingredient.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;

public class ShapedRecipe implements Recipe {
    private final ItemStack result;
    private final String[] shape;
    private final Map<Character, ItemStack> ingredients = new HashMap<>();

    public ShapedRecipe(ItemStack result, String... shape) {
        this.result = result;
        this.shape = shape;
    }

    /**
     * There is no check that the key occurs in the shape, unlike Paper, which throws.
     */
    public ShapedRecipe setIngredient(char key, Material ingredient) {
        ingredients.put(key, new ItemStack(ingredient));
        return this;
    }

    public String[] getShape() { return shape.clone(); }

    public Map<Character, ItemStack> getIngredientMap() { return new HashMap<>(ingredients); }

    @Override
    public ItemStack getResult() { return result.clone(); }
}
