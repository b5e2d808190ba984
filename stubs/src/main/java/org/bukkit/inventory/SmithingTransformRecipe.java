// Stand-in (替身) for Paper's SmithingTransformRecipe: turns the base into the result.
package org.bukkit.inventory;

public class SmithingTransformRecipe extends SmithingRecipe {
    public SmithingTransformRecipe(ItemStack result, RecipeChoice template, RecipeChoice base, RecipeChoice addition) {
        super(result, template, base, addition);
    }
}
