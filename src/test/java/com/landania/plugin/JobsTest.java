/*
 * Runs each workshop job once in experience mode. @BeforeAll enables the plugin without Vault and
 * with no config.yml present, so the plugin writes its own files. Buttons are top-inventory slots:
 * 0 repairs, 1 rolls a quality, 2 deconstructs, 6 enhances and 8 rerolls enchantments. Slot 4
 * holds the item, and 3, 5 and 7 are filler panes. Each test checks the successful path first,
 * then the refusal keys through refused, which reuses the view left open.
 */
package com.landania.plugin;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 每个任务一个测试：经验模式（无 Vault），玩家经由替身服务器操作
 */
class JobsTest extends Harness {

    @BeforeAll
    static void start() throws Exception {
        enable(false, null);
    }

    @Test
    void enableWithoutVaultWritesTheExpConfigAndRegistersAll() throws Exception {
        // Compares whole texts, so the written config.yml must match the bundled config_exp.yml
        // exactly.
        assertEquals(resource("config_exp.yml"), Files.readString(dataFile("config.yml")));
        assertEquals(resource("lang_zh.yml"), Files.readString(dataFile("lang_zh.yml")));
        assertEquals(resource("lang_en.yml"), Files.readString(dataFile("lang_en.yml")));
        assertEquals("zh", LanguageManager.getInstance().getCurrentLanguage());
        assertTrue(host.log.contains("[INFO] 已加载 54 个品质定义"), host.log.toString());
        assertFalse(Main.getInstance().isVaultEnabled());
        assertNotNull(Main.getInstance().getCommand("reforgereload").getExecutor());
        assertTrue(host.rightClick(ANVIL, true), "the listener takes the anvil click");
    }

    @Test
    void sneakingRightClickOnAnAnvilOpensTheWorkshop() {
        // All three anvil damage states open the same titled workshop.
        for (Material anvil : List.of(ANVIL, CHIPPED_ANVIL, DAMAGED_ANVIL)) {
            assertTrue(host.rightClick(anvil, true));
            assertEquals("§0◆ 重铸工坊 ◆", player.getOpenInventory().getTitle());
        }
        List<Material> layout = Arrays.asList(DIAMOND_PICKAXE, ENCHANTING_TABLE, GRINDSTONE, GRAY_STAINED_GLASS_PANE,
                null, GRAY_STAINED_GLASS_PANE, ANVIL, GRAY_STAINED_GLASS_PANE, DIAMOND_AXE);
        for (int i = 0; i < 9; i++) {
            assertEquals(layout.get(i), slot(i) == null ? null : slot(i).getType());
        }
        host.close();
        assertFalse(host.rightClick(ANVIL, false));
        assertFalse(host.rightClick(STONE, true));
        assertNull(player.getOpenInventory());
    }

    @Test
    void puttingAnItemInRedrawsTheButtonsAndOtherClicksAreCancelled() {
        open(null);
        assertFalse(host.put(item(IRON_SWORD, 100, Map.of())));
        // Traced for damage 100 of 250: 150 is left and 100 lost, which is 40.0%. The repair costs
        // 10 × 100 / 250 = 4 levels, the same rule RulesTest checks with 1.2 rounded up.
        assertEquals(List.of("§7当前耐久: §a150 §7/ §f250", "§7损失耐久: §e100 §7(§b40.0%§7)",
                "§7修复费用: §64 级经验", "§e点击修复 (恢复至满耐久)"), lore(0));
        assertEquals("§7当前无品质", lore(1).get(0));
        // One sword costs 8 levels and two chests cost 5 at 262. Both fit VaultTest's 1.5 × base
        // at stack 1 and 0.5 × base per item at stack 64, with a base of 5 rounded up (7.5 → 8,
        // 2.5 × 2 → 5).
        assertEquals(List.of("§7数量: §e1 §7个", "§7单次费用: §68 级经验", "§7总计费用: §68 级经验",
                "§e点击分解 (还原为合成材料)"), lore(2));
        assertEquals("§c❌ 该物品没有附魔可强化", lore(6).get(0));
        assertEquals("§7附魔: §b0 个 (共 §e0 级)", lore(8).get(0));
        for (int other : new int[] {3, 5, 7}) assertTrue(host.click(other));

        assertFalse(host.click(4));
        // Clicking slot 4 with an empty cursor moves the sword onto the cursor, and the repair
        // button falls back to its prompt.
        assertEquals(IRON_SWORD, player.getItemOnCursor().getType());
        assertNull(slot(4));
        assertEquals("§7请放入要修复的物品", lore(0).get(0));

        // Shift 点击背包中的物品，它移入槽位 4，按钮同样重绘
        host.click(9);
        // Raw slot 9 is the first slot of the player's inventory because the top holds 9 slots.
        // The click just before left the cursor sword there.
        assertFalse(host.shiftClick(9));
        assertEquals(IRON_SWORD, slot(4).getType());
        assertEquals("§7修复费用: §64 级经验", lore(0).get(2));
    }

    @Test
    void repairRestoresFullDurability() {
        ItemStack sword = item(IRON_SWORD, 100, Map.of());
        use(sword, 0);
        assertEquals(0, damage(sword));
        assertEquals(96, player.getLevel());
        // The list holds exactly these two messages, in this order, because reset cleared it: the
        // payment message comes before the success message.
        assertEquals(List.of("§a扣除 4 级经验", "§a✅ 物品已修复！花费 4 级经验"), player.messages);
        assertEquals(List.of(Sound.BLOCK_ANVIL_USE), player.sounds);

        refused(sword, 0, "msg_repair_already_full");
        refused(new ItemStack(CHEST), 0, "msg_repair_no_durability");
        refused(null, 0, "msg_gui_put_item");
    }

    @Test
    void qualityReforgeGivesAWeaponARandomQuality() {
        ItemStack sword = item(IRON_SWORD, 0, Map.of());
        use(sword, 1);
        List<String> lore = sword.getLore();
        assertEquals("", lore.get(0));
        // Reads the quality name after the 3-character label 品质：, so the expected success message
        // can be built from it.
        String quality = lore.get(1).substring(lore.get(1).indexOf("品质：") + 3);
        assertEquals(msg("msg_affix_success", "quality", quality), said());
        int spent = 100 - player.getLevel();
        // A base of 5 levels scaled by 0.5 to 1.5 gives 2.5 to 7.5, which rounding up turns into 3
        // to 8.
        assertTrue(spent >= 3 && spent <= 8, "5 levels × a price factor of 0.5 to 1.5: " + spent);
        assertTrue(sword.getItemMeta().getAttributeModifiers(Attribute.GENERIC_ATTACK_DAMAGE).stream()
                .anyMatch(m -> m.getName().equals("base_dmg") && m.getAmount() == 6.0));
        assertFalse(lore(1).contains("§7当前无品质"));

        refused(new ItemStack(CHEST), 1, "msg_affix_no_affixable");
        refused(new ItemStack(DIAMOND_PICKAXE), 1, "msg_affix_no_affixable");
        refused(new ItemStack(BOWL), 1, "msg_affix_no_affixable");
        refused(null, 1, "msg_affix_put_item");
    }

    @Test
    void deconstructGivesBackTheIngredientsTimesTheAmount() {
        // Two chests in one stack give 16 oak planks, 8 each, and cost 5 levels together.
        use(new ItemStack(CHEST, 2), 2);
        assertNull(slot(4));
        assertEquals(16, count(OAK_PLANKS));
        assertEquals(95, player.getLevel());
        assertEquals(msg("msg_deconstruct_success", "amount", "2", "cost", "5 级经验"), said());

        refused(item(IRON_SWORD, 0, Map.of(Enchantment.SHARPNESS, 1)), 2, "msg_deconstruct_enchanted");
        refused(new ItemStack(STONE), 2, "msg_deconstruct_not_possible");
        refused(null, 2, "msg_gui_put_deconstruct");
    }

    @Test
    void enhanceRaisesOneEnchantmentByOneLevel() {
        // A success rate of 1.0 makes the enhance certain, so the level rise can be asserted.
        config("reforge-enhance.success-rate", 1.0);
        ItemStack sword = item(IRON_SWORD, 0, Map.of(Enchantment.SHARPNESS, 2));
        use(sword, 6);
        assertEquals(Map.of(Enchantment.SHARPNESS, 3), sword.getEnchantments());
        // 14 levels are paid at sharpness 2, and the redrawn lore quotes 16 at sharpness 3, so the
        // cost rises with the highest enchantment level.
        assertEquals(86, player.getLevel());
        assertTrue(player.messages.contains(msg("msg_enhance_success", "enchant", "sharpness", "level", "3")));
        assertEquals(List.of("§7当前最高附魔等级: §e3", "§7成功率: §b100%", "§7强化费用: §616 级经验"), lore(6).subList(0, 3));

        refused(new ItemStack(IRON_SWORD), 6, "msg_enhance_no_enchant");
        // Sharpness 5 and Mending 1 are both at their maximum, so nothing is left to raise.
        refused(item(IRON_SWORD, 0, Map.of(Enchantment.SHARPNESS, 5, Enchantment.MENDING, 1)), 6, "msg_enhance_max_level");
        refused(null, 6, "msg_gui_put_enhance");
    }

    @Test
    void enchantReforgeReplacesTheEnchantments() {
        config("reforge-enchant.enchant-count.min", 2);
        config("reforge-enchant.enchant-count.max", 2);
        ItemStack sword = item(IRON_SWORD, 0, Map.of(Enchantment.SHARPNESS, 1));
        use(sword, 8);
        assertEquals(2, sword.getEnchantments().size());
        sword.getEnchantments().forEach((enchantment, level) -> {
            assertTrue(enchantment.canEnchantItem(sword));
            assertTrue(level >= 1 && level <= enchantment.getMaxLevel());
        });
        assertEquals(86, player.getLevel());
        assertEquals(msg("msg_reforge_success", "cost", "14 级经验"), said());

        refused(new ItemStack(CHEST), 8, "msg_reforge_not_applicable");
        refused(new ItemStack(ENCHANTED_BOOK), 8, "msg_reforge_not_applicable");
        refused(null, 8, "msg_gui_put_reforge");
    }

    @Test
    void closingReturnsTheItemLeftInTheMiddleSlot() {
        // The sword is still in slot 4 when the view closes, so closing must put it back in the
        // player's inventory with a message.
        open(new ItemStack(IRON_SWORD));
        host.close();
        assertNull(player.getOpenInventory());
        assertEquals(1, count(IRON_SWORD));
        assertEquals(msg("msg_gui_item_returned"), said());
    }

    @Test
    void reloadNeedsThePermissionAndReadsConfigAndLanguageAgain() throws Exception {
        host.command("/reforgereload");
        assertEquals(msg("msg_reload_no_permission"), said());

        Path config = dataFile("config.yml");
        String zh = Files.readString(config);
        player.setOp(true);
        try {
            // Switches the language on disk, then reloads, so both the reply and the workshop
            // title come in English.
            Files.writeString(config, zh.replace("language: zh", "language: en"));
            host.command("/reforgereload");
            assertEquals("§a✅ Reforge configuration reloaded!", said());
            host.rightClick(ANVIL, true);
            assertEquals("§0◆ Reforge Workshop ◆", player.getOpenInventory().getTitle());
            host.close();
        } finally {
            // Restoring the file and reloading again keeps later tests of this class on the
            // Chinese texts.
            Files.writeString(config, zh);
            host.command("/reforgereload");
        }
    }

    @Test
    void paymentRefusesWhenTheLevelsAreShort() {
        player.setLevel(3);
        ItemStack sword = item(IRON_SWORD, 100, Map.of());
        use(sword, 0);
        assertEquals(msg("msg_cost_not_enough_exp", "amount", "4"), said());
        assertEquals("§c❌ 经验等级不足！需要 4 级", said());
        assertEquals(100, damage(sword));
        assertEquals(3, player.getLevel());
    }

    @Test
    void rollQualityForCraftGivesTheCommonQualityAboutHalfTheTime() {
        int common = 0;
        for (int i = 0; i < 2000; i++) {
            AffixManager.QualityDef quality = AffixManager.getInstance().rollQualityForCraft();
            if (quality.key.equals("common")) {
                common++;
            } else {
                assertTrue(quality.key.matches("(neg|pos|sp|egg)_\\d+"), quality.key);
            }
        }
        // 2000 rolls at about half common expect 1000, and the test allows 851 to 1149. Every
        // other key must match one of the four prefixed forms.
        assertTrue(common > 850 && common < 1150, "common: " + common);
    }
}
