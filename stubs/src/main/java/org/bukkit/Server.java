// Stand-in (替身) for Paper's Server: its managers, its scheduler and a few vanilla recipes.
package org.bukkit;

import static org.bukkit.Material.*;

import java.util.List;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice.MaterialChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.SmithingTransformRecipe;
import org.bukkit.inventory.SmithingTrimRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    /**
     * Only these eight recipes exist here, while a Paper server holds every vanilla recipe, so
     * most results find none.
     */
    private final List<Recipe> recipes = List.of(
            new ShapedRecipe(new ItemStack(IRON_SWORD), "X", "X", "#").setIngredient('X', IRON_INGOT).setIngredient('#', STICK),
            new ShapedRecipe(new ItemStack(DIAMOND_SWORD), "X", "X", "#").setIngredient('X', DIAMOND).setIngredient('#', STICK),
            new ShapedRecipe(new ItemStack(CHEST), "###", "# #", "###").setIngredient('#', OAK_PLANKS),
            new ShapedRecipe(new ItemStack(CROSSBOW), "#&#", "~$~", " # ").setIngredient('#', STICK)
                    .setIngredient('&', IRON_INGOT).setIngredient('~', STRING).setIngredient('$', TRIPWIRE_HOOK),
            new ShapedRecipe(new ItemStack(STICK, 4), "#", "#").setIngredient('#', OAK_PLANKS),
            new ShapelessRecipe(new ItemStack(FLINT_AND_STEEL)).addIngredient(IRON_INGOT).addIngredient(FLINT),
            new SmithingTransformRecipe(new ItemStack(NETHERITE_SWORD), new MaterialChoice(NETHERITE_UPGRADE_SMITHING_TEMPLATE),
                    new MaterialChoice(DIAMOND_SWORD), new MaterialChoice(NETHERITE_INGOT)),
            new SmithingTrimRecipe(new MaterialChoice(COAST_ARMOR_TRIM_SMITHING_TEMPLATE),
                    new MaterialChoice(CHAINMAIL_CHESTPLATE), new MaterialChoice(IRON_INGOT)));

    public PluginManager getPluginManager() { return pluginManager; }

    public ServicesManager getServicesManager() { return servicesManager; }

    public BukkitScheduler getScheduler() { return scheduler; }

    /**
     * A trim recipe here yields its base item, so a chainmail chestplate finds it, while in Paper
     * a trim recipe's result is air.
     */
    public List<Recipe> getRecipesFor(ItemStack result) {
        return recipes.stream().filter(r -> r.getResult().getType() == result.getType()).toList();
    }
}
