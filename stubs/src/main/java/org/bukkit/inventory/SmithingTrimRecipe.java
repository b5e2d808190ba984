// Stand-in (替身) for Paper's SmithingTrimRecipe: its result is the base item, trimmed.
package org.bukkit.inventory;

import org.bukkit.inventory.RecipeChoice.MaterialChoice;

public class SmithingTrimRecipe extends SmithingRecipe {
    public SmithingTrimRecipe(MaterialChoice template, MaterialChoice base, MaterialChoice addition) {
        super(new ItemStack(base.getChoices().get(0)), template, base, addition);
    }
}
