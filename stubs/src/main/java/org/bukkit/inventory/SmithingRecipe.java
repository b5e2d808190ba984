// Stand-in (替身) for Paper's SmithingRecipe: template, base and addition on a smithing table.
package org.bukkit.inventory;

public class SmithingRecipe implements Recipe {
    private final ItemStack result;
    private final RecipeChoice template;
    private final RecipeChoice base;
    private final RecipeChoice addition;

    /**
     * Unlike Paper, this constructor takes no NamespacedKey, so the recipe has no key.
     */
    public SmithingRecipe(ItemStack result, RecipeChoice template, RecipeChoice base, RecipeChoice addition) {
        this.result = result;
        this.template = template;
        this.base = base;
        this.addition = addition;
    }

    public RecipeChoice getTemplate() { return template; }

    public RecipeChoice getBase() { return base; }

    public RecipeChoice getAddition() { return addition; }

    @Override
    public ItemStack getResult() { return result.clone(); }
}
