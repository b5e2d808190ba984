// Stand-in (替身) for Paper's RecipeChoice: a slot that takes one of some materials, or one of some exact items.
package org.bukkit.inventory;

import java.util.List;

import org.bukkit.Material;

public interface RecipeChoice {

    class MaterialChoice implements RecipeChoice {
        private final List<Material> choices;

        /**
         * Takes an empty list; Bukkit rejects a choice with no materials.
         */
        public MaterialChoice(Material... choices) { this.choices = List.of(choices); }

        public List<Material> getChoices() { return choices; }
    }

    class ExactChoice implements RecipeChoice {
        private final List<ItemStack> choices;

        public ExactChoice(ItemStack... choices) { this.choices = List.of(choices); }

        public List<ItemStack> getChoices() { return choices; }
    }
}
