/*
 * Checks the rules the workshop jobs rely on, in experience mode, but with a config.yml already on
 * disk before enabling. That file is the bundled experience config with its language switched to
 * English, and the plugin must keep and obey it. Tests either drive the GUI through Harness or
 * call AffixManager and ReforgeManager directly with hand-built inputs. Tests that edit a file on
 * disk restore it in a finally block and reload, since the Host lives for the whole class.
 */
package com.landania.plugin;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.block.Chest;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.CrossbowMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 任务所依赖的规则：经验模式，启用前已有一份选用英文的 config.yml
 */
class RulesTest extends Harness {
    static String preset;

    @BeforeAll
    static void start() throws Exception {
        preset = resource("config_exp.yml").replace("language: zh", "language: en");
        enable(false, preset);
    }

    @Test
    void anExistingConfigIsKeptAndTheLanguageItNamesIsLoaded() throws Exception {
        assertEquals(preset, Files.readString(dataFile("config.yml")));
        assertEquals("en", LanguageManager.getInstance().getCurrentLanguage());
        assertEquals("§0◆ Reforge Workshop ◆", msg("gui_title"));
    }

    @Test
    void languageFallsBackToTheBuiltInTextThenToMissing() throws Exception {
        Path file = dataFile("lang_en.yml");
        String english = Files.readString(file);
        try {
            // Leaves only gui_title in the language file. Other keys must then come from the
            // built-in text, which is Chinese, and unknown keys render as a Missing marker.
            Files.writeString(file, "gui_title: \"Shop\"\n");
            LanguageManager.getInstance().reloadLanguage();
            assertEquals("Shop", msg("gui_title"));
            assertEquals("§a✅ 重铸配置已重新加载！", msg("msg_reload_success"));
            assertEquals("§c[Missing: no_such_key]", msg("no_such_key"));
        } finally {
            Files.writeString(file, english);
            LanguageManager.getInstance().reloadLanguage();
        }
    }

    @Test
    void expPaymentRoundsUpAndTakesAtLeastOneLevel() {
        ItemStack sword = item(IRON_SWORD, 30, Map.of());
        use(sword, 0);
        assertEquals(98, player.getLevel(), "10 × 30 / 250 = 1.2 levels");
        assertTrue(player.messages.contains(msg("msg_cost_deduct_exp", "amount", "2")));

        // With base and minimum cost at 0, the same damage would cost nothing, yet a level is
        // still taken (98 → 97). The view is still open from use, so put reuses it.
        config("reforge-repair.base-cost", 0);
        config("reforge-repair.min-cost", 0);
        host.put(item(IRON_SWORD, 30, Map.of()));
        host.click(0);
        assertEquals(97, player.getLevel());
    }

    @Test
    void vaultWithoutVaultFallsBackToExp() {
        // Both jobs ask for VAULT while the plugin runs without Vault, so they charge levels
        // instead.
        config("reforge-repair.currency", "VAULT");
        config("reforge-affix.currency", "VAULT");
        use(item(IRON_SWORD, 100, Map.of()), 0);
        assertEquals(96, player.getLevel());
        host.click(1);
        assertTrue(player.getLevel() <= 93, "quality reforge paid 3 to 8 levels");
    }

    @Test
    void anUnknownCurrencyIsRefusedAndFreeQualityTakesNothing() {
        config("reforge-repair.currency", "DIAMONDS");
        ItemStack sword = item(IRON_SWORD, 100, Map.of());
        use(sword, 0);
        assertEquals(msg("msg_cost_unknown", "type", "DIAMONDS"), said());
        assertEquals(100, damage(sword));

        // With the quality job free, a click on slot 1 still applies a quality, seen as lore on
        // the sword left in slot 4, and the level stays 100.
        config("reforge-affix.free", true);
        host.click(1);
        assertEquals(100, player.getLevel());
        assertNotNull(sword.getLore());
    }

    @Test
    void priceFactorRunsFromHalfToOneAndAHalf() {
        AffixManager affixes = AffixManager.getInstance();
        // The four cases fit 1 + damage / 6 kept within 0.5 and 1.5: -0.3 gives 0.95, -6 gives 0
        // raised to 0.5, and 5 gives 1.83 lowered to 1.5.
        assertEquals(0.95, affixes.getPriceFactor(quality(-0.3)), 1e-9);
        assertEquals(0.5, affixes.getPriceFactor(quality(-6)), 1e-9);
        assertEquals(1.0, affixes.getPriceFactor(quality(0)), 1e-9);
        assertEquals(1.5, affixes.getPriceFactor(quality(5)), 1e-9);
    }

    @Test
    void stripOldAffixesRemovesTheQualityBlockAndTrailingBlanks() {
        List<String> lore = new ArrayList<>(List.of("我的剑", "", "§a品质：精致的", "§7攻击力 +0.8"));
        // Everything from the blank line before the quality line to the end is removed, and true
        // reports that a block was found.
        assertTrue(AffixManager.getInstance().stripOldAffixes(lore));
        assertEquals(List.of("我的剑"), lore);
        List<String> plain = new ArrayList<>(List.of("我的剑", ""));
        // Without a quality line nothing is removed, not even the trailing blank, and the result
        // is false.
        assertFalse(AffixManager.getInstance().stripOldAffixes(plain));
        assertEquals(List.of("我的剑", ""), plain);
    }

    @Test
    void aSecondQualityReforgeLeavesOneQualityBlock() {
        ItemStack sword = item(IRON_SWORD, 0, Map.of());
        use(sword, 1);
        host.click(1);
        assertEquals(1, sword.getLore().stream().filter(line -> line.contains("品质：")).count());
        // A second roll replaces the block instead of stacking it: one quality line and one blank
        // separator remain.
        assertEquals(1, sword.getLore().stream().filter(String::isEmpty).count());
    }

    @Test
    void totalAttackDamageNeverFallsBelowHalf() {
        ItemMeta meta = new ItemStack(IRON_SWORD).getItemMeta();
        AffixManager.getInstance().addQualityModifiers(meta, quality(-6), IRON_SWORD);
        double quality = meta.getAttributeModifiers(Attribute.GENERIC_ATTACK_DAMAGE).stream()
                .mapToDouble(AttributeModifier::getAmount).sum();
        // A damage of -6 on a 6-damage sword would reach 0. The modifiers instead total -5.5, so
        // the sum stays at 0.5.
        assertEquals(0.5, 6.0 + quality, 1e-9);
    }

    @Test
    void eachRecipeKindGivesItsIngredientsAndOneThatMakesMoreIsSkipped() {
        // A crafting recipe lists one entry per filled slot, so iron ingots repeat. The netherite
        // sword lists the template, the base sword and the addition.
        assertEquals(List.of(IRON_INGOT, IRON_INGOT, STICK), ingredients(IRON_SWORD));
        assertEquals(List.of(IRON_INGOT, FLINT), ingredients(FLINT_AND_STEEL));
        assertEquals(List.of(NETHERITE_UPGRADE_SMITHING_TEMPLATE, DIAMOND_SWORD, NETHERITE_INGOT), ingredients(NETHERITE_SWORD));
        assertEquals(List.of(CHAINMAIL_CHESTPLATE, IRON_INGOT), ingredients(CHAINMAIL_CHESTPLATE));
        assertNull(ReforgeManager.getRecipeIngredients(new ItemStack(STICK)));
    }

    @Test
    void containerContentsAndCrossbowProjectilesComeBack() {
        ItemStack chest = new ItemStack(CHEST);
        BlockStateMeta chestMeta = (BlockStateMeta) chest.getItemMeta();
        ((Chest) chestMeta.getBlockState()).getInventory().setItem(5, new ItemStack(ARROW, 7));
        chest.setItemMeta(chestMeta);
        use(chest, 2);
        // The chest's arrows are expected as the first item dropped into the world.
        assertEquals(ARROW, host.world.dropped.get(0).getType());
        assertEquals(7, host.world.dropped.get(0).getAmount());

        ItemStack crossbow = new ItemStack(CROSSBOW);
        CrossbowMeta crossbowMeta = (CrossbowMeta) crossbow.getItemMeta();
        crossbowMeta.addChargedProjectile(new ItemStack(ARROW));
        crossbow.setItemMeta(crossbowMeta);
        host.put(crossbow);
        host.click(2);
        assertEquals(1, count(ARROW));
        assertEquals(3, count(STICK));
        // The charged arrow comes back along with the crossbow's ingredients, of which only the
        // sticks and the hook are asserted.
        assertEquals(1, count(TRIPWIRE_HOOK));
    }

    @Test
    void aFailedEnhanceKeepsTheLevelButIsPaid() {
        config("reforge-enhance.success-rate", 0.0);
        ItemStack sword = item(IRON_SWORD, 0, Map.of(Enchantment.SHARPNESS, 2));
        use(sword, 6);
        assertEquals(Map.of(Enchantment.SHARPNESS, 2), sword.getEnchantments());
        assertTrue(player.messages.contains(msg("msg_enhance_fail", "enchant", "sharpness")));
        // A failed enhance still costs the same 14 levels as a successful one at sharpness 2.
        assertEquals(86, player.getLevel());
    }

    @Test
    void enchantReforgeGivesMinToMaxEnchantmentsWithNoConflicts() {
        player.setLevel(10_000);
        ItemStack axe = new ItemStack(DIAMOND_AXE);
        open(axe);
        for (int i = 0; i < 40; i++) {
            host.click(8);
            List<Enchantment> got = new ArrayList<>(axe.getEnchantments().keySet());
            assertTrue(got.size() >= 1 && got.size() <= 3, got.toString());
            for (Enchantment one : got) {
                for (Enchantment other : got) assertTrue(one == other || !one.conflictsWith(other), got.toString());
            }
        }
    }

    @Test
    void whatDoesNotFitInAFullInventoryIsDroppedAtTheFeet() {
        for (int i = 0; i < 36; i++) player.getInventory().setItem(i, new ItemStack(STONE, 64));
        use(new ItemStack(IRON_SWORD), 2);
        assertEquals(List.of(IRON_INGOT, IRON_INGOT, STICK), host.world.dropped.stream().map(ItemStack::getType).toList());

        host.put(new ItemStack(DIAMOND_SWORD));
        host.close();
        // The three ingredients took indexes 0 to 2, so the sword returned on close is the fourth
        // drop.
        assertEquals(DIAMOND_SWORD, host.world.dropped.get(3).getType());
        assertEquals(msg("msg_gui_inventory_full"), said());
    }

    private static AffixManager.QualityDef quality(double damage) {
        AffixManager.QualityDef quality = new AffixManager.QualityDef();
        quality.damage = damage;
        return quality;
    }

    private static List<Material> ingredients(Material result) {
        return ReforgeManager.getRecipeIngredients(new ItemStack(result)).stream().map(ItemStack::getType).toList();
    }
}
