/*
 * Provides a reforge workshop's item services on a Bukkit server: restoring durability, rerolling
 * enchantments, breaking crafted items back into recipe ingredients, upgrading one existing
 * enchantment, and rerolling weapon quality affixes. The action methods validate the given stack,
 * price the job with the matching calculate method from plugin config values, charge the player
 * through deductCost, then edit the item meta and write it back with setItemMeta before messaging
 * the player and playing a sound. Fees are paid in Vault money or experience levels, and Vault
 * falls back to levels when it is not enabled. Settings come from the Main, LanguageManager and
 * AffixManager singletons, and the passed stack is changed in place.
 */
package com.landania.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.block.BlockState;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.SmithingTransformRecipe;
import org.bukkit.inventory.SmithingTrimRecipe;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.CrossbowMeta;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Every member is static, so callers invoke the services directly without creating or sharing an
 * instance.
 */
public class ReforgeManager {
    /**
     * Share of the base cost added for each enchantment in calculateEnchantReforgeCost; with a
     * base of 100 each enchantment adds 30.
     */
    private static final double PER_ENCHANT_RATIO = 0.3;
    /**
     * Share of the base cost added per enchantment level in calculateEnchantReforgeCost; with a
     * base of 100 each level adds 10.
     */
    private static final double PER_LEVEL_RATIO = 0.1;

    /**
     * 手动修理 - 计算修理费用
     * 按已损失耐久占最大耐久的比例计算：费用 = 基础费用 × 已损失耐久 / 最大耐久
     */
    public static double calculateRepairCost(ItemStack item) {
        // Null, air, items without durability, non-Damageable meta and undamaged items all price
        // at 0 rather than at the minimum.
        if (item == null || item.getType() == Material.AIR) {
            return 0;
        }

        int maxDurability = item.getType().getMaxDurability();
        if (maxDurability <= 0) {
            return 0;
        }

        ItemMeta meta = item.getItemMeta();
        if (!(meta instanceof Damageable)) {
            return 0;
        }

        Damageable damageable = (Damageable) meta;
        int damage = damageable.getDamage();

        if (damage <= 0) {
            return 0;
        }

        Main plugin = Main.getInstance();
        double baseCost = plugin.getConfig().getDouble("reforge-repair.base-cost", 100.0);
        double minCost = plugin.getConfig().getDouble("reforge-repair.min-cost", 10.0);

        // 计算已损失的耐久百分比
        double durabilityLossPercent = (double) damage / maxDurability;

        // With a base of 100 and 125 damage on a 250-durability tool the loss is 0.5 and the cost
        // is 50; 10 damage on the same tool gives 4, which the minimum below raises to 10.
        double cost = baseCost * durabilityLossPercent;

        // 最终费用不小于最小耗能
        return Math.max(cost, minCost);
    }

    /**
     * 手动修理 - 修复耐久到满
     */
    public static boolean repairItem(Player player, ItemStack item) {
        // These checks repeat calculateRepairCost's guards so each rejection gets its own message
        // instead of a silent zero cost.
        if (item == null || item.getType() == Material.AIR) {
            player.sendMessage(LanguageManager.getInstance().getMessage("msg_repair_invalid"));
            return false;
        }

        int maxDurability = item.getType().getMaxDurability();
        if (maxDurability <= 0) {
            player.sendMessage(LanguageManager.getInstance().getMessage("msg_repair_no_durability"));
            return false;
        }

        ItemMeta meta = item.getItemMeta();
        if (!(meta instanceof Damageable)) {
            player.sendMessage(LanguageManager.getInstance().getMessage("msg_repair_not_repairable"));
            return false;
        }

        Damageable damageable = (Damageable) meta;
        int currentDamage = damageable.getDamage();

        if (currentDamage <= 0) {
            player.sendMessage(LanguageManager.getInstance().getMessage("msg_repair_already_full"));
            return false;
        }

        // 计算并扣费
        double cost = calculateRepairCost(item);
        // The currency is read separately from the cost, so the same numeric cost is charged as
        // money or as levels depending on this setting.
        String currencyType = Main.getInstance().getConfig().getString("reforge-repair.currency", "VAULT");
        // Payment happens before the meta changes, so a failed charge leaves the item untouched;
        // deductCost sends its own message on failure.
        if (!deductCost(player, cost, currencyType)) {
            return false;
        }

        // 修复耐久到满
        damageable.setDamage(0);
        // The Damageable cast shares the meta object fetched above, so zeroing damage and writing
        // it back restores full durability on the stack in place.
        item.setItemMeta(damageable);

        String costDisplay = formatCost(cost, currencyType);
        player.sendMessage(LanguageManager.getInstance().getMessage("msg_repair_success", Collections.singletonMap("cost", costDisplay)));
        player.playSound(player.getLocation(), Sound.BLOCK_ANVIL_USE, 1.0f, 1.0f);
        return true;
    }

    /**
     * 计算重铸费用
     * 公式：重铸费用 = 基础费用 + 附魔数量×(基础费用×30%) + 总等级×(基础费用×10%)
     */
    public static double calculateEnchantReforgeCost(ItemStack item) {
        Main plugin = Main.getInstance();
        double baseCost = plugin.getConfig().getDouble("reforge-enchant.base-cost", 100.0);
        double minCost = plugin.getConfig().getDouble("reforge-enchant.min-cost", 10.0);
        // Unlike the other price methods, an empty or null stack is priced at the full base cost
        // rather than 0.
        if (item == null || item.getType() == Material.AIR) return baseCost;
        Map<Enchantment, Integer> enchants = item.getEnchantments();
        int enchantCount = enchants.size();
        int totalLevels = 0;
        for (int lv : enchants.values()) totalLevels += lv;
        // Example with base 100 and two enchantments at levels 3 and 2: 100 + 2 × 30 + 5 × 10 =
        // 210. The price reflects the enchantments before the reroll replaces them.
        double cost = baseCost + enchantCount * (baseCost * PER_ENCHANT_RATIO) + totalLevels * (baseCost * PER_LEVEL_RATIO);
        return Math.max(cost, minCost);
    }

    /**
     * Reports whether any registered enchantment accepts this item, using each enchantment's own
     * canEnchantItem test.
     */
    public static boolean hasApplicableEnchant(ItemStack item) {
        if (item == null || item.getType() == Material.AIR) return false;
        // Enchanted books are excluded outright, whatever canEnchantItem would say about them.
        if (item.getType() == Material.ENCHANTED_BOOK) return false;
        for (Enchantment ench : Enchantment.values()) {
            if (ench.canEnchantItem(item)) return true;
        }
        return false;
    }

    public static boolean performEnchantmentReforge(Player player, ItemStack item) {
        Main plugin = Main.getInstance();
        // The cost is taken from the item's current enchantments before they are removed below.
        double actualCost = calculateEnchantReforgeCost(item);
        String currencyType = plugin.getConfig().getString("reforge-enchant.currency", "VAULT");

        if (!hasApplicableEnchant(item)) {
            player.sendMessage(LanguageManager.getInstance().getMessage("msg_reforge_not_applicable"));
            return false;
        }
        // Payment comes before the applicable list is rebuilt, so a charge is taken even if that
        // list ends up empty.
        if (!deductCost(player, actualCost, currencyType)) return false;

        List<Enchantment> allApplicable = new ArrayList<>();
        for (Enchantment ench : Enchantment.values()) {
            if (ench.canEnchantItem(item)) allApplicable.add(ench);
        }
        if (allApplicable.isEmpty()) {
            player.sendMessage(LanguageManager.getInstance().getMessage("msg_reforge_no_enchant"));
            return false;
        }
        // Shuffling randomises the order so the greedy pass below picks a random set of
        // enchantments instead of always the first ones in the registry.
        Collections.shuffle(allApplicable, ThreadLocalRandom.current());
        int minCount = plugin.getConfig().getInt("reforge-enchant.enchant-count.min", 1);
        int maxCount = plugin.getConfig().getInt("reforge-enchant.enchant-count.max", 3);
        // The upper bound is capped at the number of applicable enchantments, and the lower bound
        // is pulled down to it, so min never exceeds max.
        maxCount = Math.min(maxCount, allApplicable.size());
        if (minCount > maxCount) minCount = maxCount;

        List<Enchantment> selected = new ArrayList<>();
        // Greedy pass: each enchantment is kept only if it conflicts with none already kept,
        // stopping once maxCount is reached. The first candidate never conflicts, and the size
        // check runs after adding, so at least one enchantment is kept whenever the list is
        // non-empty, even if maxCount is 0.
        for (Enchantment ench : allApplicable) {
            boolean conflicts = false;
            for (Enchantment already : selected) {
                if (ench.conflictsWith(already)) { conflicts = true; break; }
            }
            if (!conflicts) {
                selected.add(ench);
                if (selected.size() >= maxCount) break;
            }
        }
        // If conflicts left fewer than minCount, one fresh shuffle and the same greedy pass is
        // tried; whatever that second pass yields is applied without further retries.
        if (selected.size() < minCount) {
            Collections.shuffle(allApplicable, ThreadLocalRandom.current());
            selected.clear();
            for (Enchantment ench : allApplicable) {
                boolean conflicts = false;
                for (Enchantment already : selected) {
                    if (ench.conflictsWith(already)) { conflicts = true; break; }
                }
                if (!conflicts) {
                    selected.add(ench);
                    if (selected.size() >= maxCount) break;
                }
            }
        }
        ItemMeta meta = item.getItemMeta();
        // All existing enchantments are cleared so the result holds only the newly selected set.
        meta.removeEnchantments();
        for (Enchantment ench : selected) {
            int start = ench.getStartLevel();
            int max = ench.getMaxLevel();
            // nextInt's upper bound is exclusive, so max + 1 makes the top level reachable; an
            // enchantment with levels 1 to 5 gets a uniform level from 1 to 5.
            int randomLevel = ThreadLocalRandom.current().nextInt(start, max + 1);
            // Passing true lets addEnchant skip the usual level and item checks when applying the
            // rolled level.
            meta.addEnchant(ench, randomLevel, true);
        }
        item.setItemMeta(meta);
        String costDisplay = formatCost(actualCost, currencyType);
        player.sendMessage(LanguageManager.getInstance().getMessage("msg_reforge_success", Collections.singletonMap("cost", costDisplay)));
        player.playSound(player.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1.0f, 1.0f);
        return true;
    }

    /**
     * 计算分解费用
     * 基于物品最大堆叠数量调整费用：最大堆叠物品（64）为0.5倍，最小堆叠物品（1）为1.5倍
     */
    public static double calculateDeconstructCost(ItemStack item) {
        // Null or air prices at 0; deconstructItem rejects such stacks before it ever asks for a
        // price.
        if (item == null || item.getType() == Material.AIR) {
            return 0;
        }

        Main plugin = Main.getInstance();
        double baseCost = plugin.getConfig().getDouble("reforge-deconstruct.base-cost", 100.0);
        double minCost = plugin.getConfig().getDouble("reforge-deconstruct.min-cost", 10.0);

        // 基于最大堆叠数量计算倍率
        int maxStack = item.getMaxStackSize();
        // 最大堆叠（64）→ 0.5倍，最小堆叠（1）→ 1.5倍
        // 线性插值：倍率 = 1.5 - (maxStack - 1) / 63
        double multiplier = 1.5 - (Math.max(1, maxStack) - 1.0) / 63.0;
        double cost = baseCost * multiplier;

        // The minimum applies per single item; deconstructItem multiplies after this floor.
        return Math.max(cost, minCost);
    }

    /**
     * 分解功能 - 将物品分解回原材料
     */
    public static boolean deconstructItem(Player player, ItemStack item) {
        if (item == null || item.getType() == Material.AIR) {
            player.sendMessage(LanguageManager.getInstance().getMessage("msg_deconstruct_invalid"));
            return false;
        }

        // 获取物品数量（用于堆叠物品）
        int itemAmount = item.getAmount();
        // A zero or negative amount is rejected here, so the total cost and returned materials
        // below never multiply by zero.
        if (itemAmount <= 0) {
            player.sendMessage(LanguageManager.getInstance().getMessage("msg_deconstruct_no_amount"));
            return false;
        }

        // 获取物品合成所需的材料（单个物品的材料）
        List<ItemStack> singleItemIngredients = getRecipeIngredients(item);
        if (singleItemIngredients == null || singleItemIngredients.isEmpty()) {
            player.sendMessage(LanguageManager.getInstance().getMessage("msg_deconstruct_not_possible"));
            return false;
        }

        // 检查是否有附魔
        if (!item.getEnchantments().isEmpty()) {
            player.sendMessage(LanguageManager.getInstance().getMessage("msg_deconstruct_enchanted"));
            return false;
        }

        // 计算单个物品费用，然后乘以数量
        double singleCost = calculateDeconstructCost(item);
        // For three items at a single cost of 50 the total charged is 150.
        double totalCost = singleCost * itemAmount;
        String currencyType = Main.getInstance().getConfig().getString("reforge-deconstruct.currency", "VAULT");

        if (!deductCost(player, totalCost, currencyType)) {
            return false;
        }

        // 掉落容器内容物
        ItemMeta meta = item.getItemMeta();
        // Shulker boxes and other container items carry their contents in block state meta; those
        // contents are dropped at the player's feet, not placed in the inventory.
        if (meta instanceof BlockStateMeta) {
            BlockStateMeta blockStateMeta = (BlockStateMeta) meta;
            BlockState blockState = blockStateMeta.getBlockState();
            if (blockState instanceof InventoryHolder) {
                InventoryHolder containerHolder = (InventoryHolder) blockState;
                Inventory containerInventory = containerHolder.getInventory();
                for (ItemStack containerItem : containerInventory.getContents()) {
                    if (containerItem != null && containerItem.getType() != Material.AIR) {
                        player.getWorld().dropItemNaturally(player.getLocation(), containerItem);
                    }
                }
            }
        }

        // 如果是弩，返回装载的弹药
        if (meta instanceof CrossbowMeta) {
            CrossbowMeta crossbowMeta = (CrossbowMeta) meta;
            List<ItemStack> chargedProjectiles = crossbowMeta.getChargedProjectiles();
            if (chargedProjectiles != null) {
                // 将弹药尝试放入玩家背包，失败则掉落
                for (ItemStack projectile : chargedProjectiles) {
                    if (projectile != null && projectile.getType() != Material.AIR) {
                        // 尝试放入玩家背包
                        Map<Integer, ItemStack> failedItems = player.getInventory().addItem(projectile);
                        // 掉落未放入背包的物品
                        for (ItemStack failedItem : failedItems.values()) {
                            player.getWorld().dropItemNaturally(player.getLocation(), failedItem);
                        }
                    }
                }
            }
        }

        // 返还材料（乘以物品数量），尝试放入玩家背包，背包满则掉落
        // 注意：即使背包满了也会尝试给予，掉落的物品会在地上显示并可被其他玩家拾取
        item.subtract(itemAmount);
        for (ItemStack ingredient : singleItemIngredients) {
            if (ingredient != null && ingredient.getType() != Material.AIR) {
                ItemStack returnedItem = ingredient.clone();
                // 乘以物品数量
                returnedItem.setAmount(returnedItem.getAmount() * itemAmount);
                // 尝试放入玩家背包
                Map<Integer, ItemStack> failedItems = player.getInventory().addItem(returnedItem);
                // 掉落未放入背包的物品
                for (ItemStack failedItem : failedItems.values()) {
                    player.getWorld().dropItemNaturally(player.getLocation(), failedItem);
                }
            }
        }

        String costDisplay = formatCost(totalCost, currencyType);
        // The success message gets both the deconstructed amount and the formatted total cost as
        // placeholders.
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("amount", String.valueOf(itemAmount));
        placeholders.put("cost", costDisplay);
        player.sendMessage(LanguageManager.getInstance().getMessage("msg_deconstruct_success", placeholders));
        player.playSound(player.getLocation(), Sound.BLOCK_GRINDSTONE_USE, 1.0f, 1.0f);
        return true;
    }

    /**
     * 获取物品的合成材料（仅支持有序、无序和锻造配方）
     */
    public static List<ItemStack> getRecipeIngredients(ItemStack item) {
        // Returns null both for a null item and when no supported recipe yields a usable
        // ingredient list; callers treat null and empty alike.
        if (item == null) {
            return null;
        }

        // 获取所有匹配的合成配方
        Iterator<Recipe> iterator = Bukkit.getRecipesFor(item).iterator();

        while (iterator.hasNext()) {
            Recipe recipe = iterator.next();
            ItemStack result = recipe.getResult();

            // Only recipes producing exactly one item are used, so a recipe making four planks,
            // for example, is never reversed.
            if (result.getAmount() > 1) {
                continue; // 跳过产出多个物品的配方
            }

            // 支持有序合成配方 (ShapedRecipe)
            if (recipe instanceof ShapedRecipe) {
                ShapedRecipe shapedRecipe = (ShapedRecipe) recipe;
                String[] shape = shapedRecipe.getShape();
                Map<Character, ItemStack> ingredientMap = shapedRecipe.getIngredientMap();

                List<ItemStack> ingredients = new ArrayList<>();
                // Every character in every shape row adds one ingredient, so repeated keys count
                // once per slot: rows "XXX", " # ", " # " give three X and two # items.
                for (String row : shape) {
                    if (row != null) {
                        for (char c : row.toCharArray()) {
                            if (c != ' ') {  // 忽略空格
                                // Keys missing from the map or mapped to null are skipped rather
                                // than added as empty entries.
                                ItemStack ingredient = ingredientMap.get(c);
                                if (ingredient != null) {
                                    ingredients.add(ingredient.clone());
                                }
                            }
                        }
                    }
                }

                if (!ingredients.isEmpty()) {
                    return ingredients;
                }
            }

            // 支持无序合成配方 (ShapelessRecipe)
            if (recipe instanceof ShapelessRecipe) {
                ShapelessRecipe shapelessRecipe = (ShapelessRecipe) recipe;
                List<ItemStack> ingredients = new ArrayList<>();

                // Shapeless recipes list one entry per required item, so duplicates already appear
                // as separate entries.
                for (ItemStack ingredient : shapelessRecipe.getIngredientList()) {
                    if (ingredient != null) {
                        ingredients.add(ingredient.clone());
                    }
                }

                if (!ingredients.isEmpty()) {
                    return ingredients;
                }
            }

            // 支持锻造配方 (SmithingTransformRecipe)
            if (recipe instanceof SmithingTransformRecipe) {
                SmithingTransformRecipe smithingRecipe = (SmithingTransformRecipe) recipe;
                List<ItemStack> ingredients = new ArrayList<>();

                // 锻造配方的材料：模板、基础物品和添加物品
                ingredients.add(recipeChoiceToItemStack(smithingRecipe.getTemplate()));
                ingredients.add(recipeChoiceToItemStack(smithingRecipe.getBase()));
                ingredients.add(recipeChoiceToItemStack(smithingRecipe.getAddition()));

                // 移除 null 和 AIR 值
                ingredients.removeIf(Objects::isNull);
                ingredients.removeIf(i -> i.getType() == Material.AIR);

                if (!ingredients.isEmpty()) {
                    return ingredients;
                }
            }

            // 支持锻造纹饰配方 (SmithingTrimRecipe)
            if (recipe instanceof SmithingTrimRecipe) {
                SmithingTrimRecipe trimRecipe = (SmithingTrimRecipe) recipe;
                List<ItemStack> ingredients = new ArrayList<>();

                // 锻造纹饰配方的材料：基础物品和添加物品
                ingredients.add(recipeChoiceToItemStack(trimRecipe.getBase()));
                ingredients.add(recipeChoiceToItemStack(trimRecipe.getAddition()));

                // 移除 null 和 AIR 值
                ingredients.removeIf(Objects::isNull);
                ingredients.removeIf(i -> i.getType() == Material.AIR);

                if (!ingredients.isEmpty()) {
                    return ingredients;
                }
            }
        }

        return null;
    }

    /**
     * 将 RecipeChoice 转换为 ItemStack
     */
    private static ItemStack recipeChoiceToItemStack(RecipeChoice choice) {
        // Reduces a recipe choice to a single stack by taking its first option; any choice type
        // other than material or exact yields null.
        if (choice == null) {
            return null;
        }

        // 处理材料选择（例如 "minecraft:iron_ingot" 等）
        if (choice instanceof RecipeChoice.MaterialChoice) {
            RecipeChoice.MaterialChoice materialChoice = (RecipeChoice.MaterialChoice) choice;
            List<Material> materials = materialChoice.getChoices();
            if (!materials.isEmpty()) {
                // A material choice becomes a fresh one-item stack of its first listed material,
                // discarding the alternatives.
                return new ItemStack(materials.get(0), 1);
            }
        }

        // 处理精确物品选择
        if (choice instanceof RecipeChoice.ExactChoice) {
            RecipeChoice.ExactChoice exactChoice = (RecipeChoice.ExactChoice) choice;
            List<ItemStack> items = exactChoice.getChoices();
            if (!items.isEmpty()) {
                // Exact choices are cloned so the returned stack can be resized by callers without
                // touching the recipe's own stack.
                return items.get(0).clone();
            }
        }

        return null;
    }

    /**
     * 计算强化费用
     * 公式：强化费用 = 基础费用 + 最高附魔等级×每级费用
     */
    public static double calculateEnhanceCost(ItemStack item) {
        // Items without enchantments price at 0, matching enhanceEnchantment's own rejection of
        // such items.
        if (item == null || item.getType() == Material.AIR) return 0;

        Main plugin = Main.getInstance();
        double baseCost = plugin.getConfig().getDouble("reforge-enhance.base-cost", 200.0);
        double perLevelCost = plugin.getConfig().getDouble("reforge-enhance.per-level-cost", 50.0);
        double minCost = plugin.getConfig().getDouble("reforge-enhance.min-cost", 10.0);

        Map<Enchantment, Integer> enchants = item.getEnchantments();
        if (enchants.isEmpty()) return 0;

        int maxLevel = 0;
        for (int lv : enchants.values()) {
            // Only the single highest level counts, not the sum: levels 3 and 1 give maxLevel 3.
            if (lv > maxLevel) maxLevel = lv;
        }

        // With the defaults and a highest level of 3: 200 + 3 × 50 = 350.
        double cost = baseCost + (maxLevel * perLevelCost);
        return Math.max(cost, minCost);
    }

    /**
     * 强化功能 - 随机强化一个已有的附魔
     */
    public static boolean enhanceEnchantment(Player player, ItemStack item) {
        if (item == null || item.getType() == Material.AIR) {
            player.sendMessage(LanguageManager.getInstance().getMessage("msg_enhance_no_enchant"));
            return false;
        }
        Map<Enchantment, Integer> enchants = item.getEnchantments();
        if (enchants.isEmpty()) {
            player.sendMessage(LanguageManager.getInstance().getMessage("msg_enhance_no_enchant"));
            return false;
        }

        // 检查是否有可以升级的附魔（未达到最大等级）
        boolean canUpgrade = false;
        // At least one enchantment must sit below its maximum level, otherwise the player is told
        // it is maxed and nothing is charged.
        for (Map.Entry<Enchantment, Integer> entry : enchants.entrySet()) {
            if (entry.getValue() < entry.getKey().getMaxLevel()) {
                canUpgrade = true;
                break;
            }
        }

        if (!canUpgrade) {
            player.sendMessage(LanguageManager.getInstance().getMessage("msg_enhance_max_level"));
            return false;
        }

        double cost = calculateEnhanceCost(item);
        String currencyType = Main.getInstance().getConfig().getString("reforge-enhance.currency", "VAULT");
        // The rate is a probability between 0 and 1; the default 0.60 means about six attempts in
        // ten succeed.
        double successRate = Main.getInstance().getConfig().getDouble("reforge-enhance.success-rate", 0.60);

        // The fee is taken before the roll and is kept whether the upgrade succeeds or fails.
        if (!deductCost(player, cost, currencyType)) return false;

        // 随机选择一个可以升级的附魔
        List<Enchantment> eligibleEnchants = new ArrayList<>();
        // The eligible list is rebuilt with the same below-max test as the check above, so it
        // always has at least one entry here.
        for (Map.Entry<Enchantment, Integer> entry : enchants.entrySet()) {
            if (entry.getValue() < entry.getKey().getMaxLevel()) {
                eligibleEnchants.add(entry.getKey());
            }
        }

        // Each eligible enchantment has an equal chance of being picked regardless of its level.
        Enchantment selectedEnch = eligibleEnchants.get(ThreadLocalRandom.current().nextInt(eligibleEnchants.size()));
        int currentLevel = enchants.get(selectedEnch);

        // nextDouble returns a value in [0, 1), so a rate of 0 never succeeds and a rate of 1
        // always does.
        boolean success = ThreadLocalRandom.current().nextDouble() < successRate;
        if (success) {
            int newLevel = currentLevel + 1;
            ItemMeta meta = item.getItemMeta();
            // The old entry is removed before the new level is added, so the meta holds a single
            // entry for this enchantment at the raised level.
            meta.removeEnchant(selectedEnch);
            meta.addEnchant(selectedEnch, newLevel, true);
            item.setItemMeta(meta);
            Map<String, String> placeholders = new HashMap<>();
            // The placeholder uses the enchantment key's path, without its namespace.
            placeholders.put("enchant", selectedEnch.getKey().getKey());
            placeholders.put("level", String.valueOf(newLevel));
            player.sendMessage(LanguageManager.getInstance().getMessage("msg_enhance_success", placeholders));
            player.playSound(player.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1.0f, 1.0f);
        } else {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("enchant", selectedEnch.getKey().getKey());
            player.sendMessage(LanguageManager.getInstance().getMessage("msg_enhance_fail", placeholders));
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
        }

        String costDisplay = formatCost(cost, currencyType);
        // The cost notice is sent after both outcomes, so a failed attempt still reports what was
        // paid.
        player.sendMessage(LanguageManager.getInstance().getMessage("msg_enhance_cost", Collections.singletonMap("cost", costDisplay)));
        return true;
    }

    public static boolean hasAffixable(ItemStack item) {
        if (item == null || item.getType() == Material.AIR) return false;
        // Only materials AffixManager classes as weapons accept affixes; the decision rests
        // entirely on the item's material type.
        return AffixManager.getInstance().isWeapon(item.getType());
    }

    public static boolean reforgeAffixes(Player player, ItemStack item) {
        Main plugin = Main.getInstance();
        LanguageManager lang = LanguageManager.getInstance();
        if (!hasAffixable(item)) {
            player.sendMessage(lang.getMessage("msg_affix_no_affixable"));
            return false;
        }

        ItemMeta meta = item.getItemMeta();
        // The lore is copied so stripping old affix lines and appending new ones works on a
        // private list until setLore writes it back.
        List<String> lore = meta != null && meta.hasLore() ? new ArrayList<>(meta.getLore()) : new ArrayList<>();
        AffixManager.getInstance().stripOldAffixes(lore);

        // Quality is rolled before payment, because the price below depends on the rolled
        // quality's factor.
        AffixManager.QualityDef quality = AffixManager.getInstance().rollQuality();
        if (quality == null) {
            player.sendMessage("§c品质系统加载失败！");
            return false;
        }

        // When the free flag is set, the entire charge block is skipped.
        boolean free = plugin.getConfig().getBoolean("reforge-affix.free", false);
        if (!free) {
            String currencyType = plugin.getConfig().getString("reforge-affix.currency", "VAULT");
            // Vault's availability is checked here as well as in deductCost because the currency
            // decides which base cost key is read; an unavailable Vault switches to the EXP base.
            if ("VAULT".equalsIgnoreCase(currencyType) && !plugin.isVaultEnabled()) {
                currencyType = "EXP";
                plugin.getLogger().info("Vault 不可用，词条重铸自动切换为 EXP 模式");
            }
            double baseCost;
            if ("VAULT".equalsIgnoreCase(currencyType)) {
                baseCost = plugin.getConfig().getDouble("reforge-affix.base-cost-vault", 100.0);
            } else {
                baseCost = plugin.getConfig().getDouble("reforge-affix.base-cost-exp", 5.0);
            }
            double priceFactor = AffixManager.getInstance().getPriceFactor(quality);
            // The rolled quality scales the fee: a base of 100 with a factor of 1.5 costs 150.
            double cost = baseCost * priceFactor;

            if (!deductCost(player, cost, currencyType)) return false;
        }

        String qualityLine = AffixManager.getInstance().getQualityLine(quality);
        List<String> affixLoreLines = AffixManager.getInstance().getAffixLoreLines(quality);

        try {
            // 移除旧属性
            meta.removeAttributeModifier(Attribute.GENERIC_ATTACK_DAMAGE);
            meta.removeAttributeModifier(Attribute.GENERIC_ATTACK_SPEED);

            // 添加基础攻击力
            double baseDmg = AffixManager.getInstance().getBaseDamage(item.getType());
            if (baseDmg > 0) {
                // The base damage modifier gets a random UUID each time and applies to the main
                // hand only.
                meta.addAttributeModifier(
                    Attribute.GENERIC_ATTACK_DAMAGE,
                    new AttributeModifier(
                        UUID.randomUUID(), "base_dmg", baseDmg,
                        AttributeModifier.Operation.ADD_NUMBER,
                        EquipmentSlot.HAND)
                );
            }

            // 添加品质属性加成
            AffixManager.getInstance().addQualityModifiers(meta, quality, item.getType());
        } catch (Exception e) {
            player.sendMessage("§c属性系统错误: " + e.getMessage());
            plugin.getLogger().warning("[重铸工坊] Attribute 错误: " + e.getMessage());
            e.printStackTrace();
        }

        // A blank line separates the existing lore from the quality line and the rolled affix
        // lines that follow it.
        lore.add("");
        lore.add(qualityLine);
        lore.addAll(affixLoreLines);
        meta.setLore(lore);
        item.setItemMeta(meta);

        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("quality", quality.display);
        player.sendMessage(LanguageManager.getInstance().getMessage("msg_affix_success", placeholders));
        player.playSound(player.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1.0f, 1.0f);
        return true;
    }

    private static boolean deductCost(Player player, double cost, String currencyType) {
        Main plugin = Main.getInstance();
        LanguageManager lang = LanguageManager.getInstance();
        // Currency names match case-insensitively; anything other than VAULT or EXP is rejected
        // with an unknown-type message and no charge.
        if (currencyType.equalsIgnoreCase("VAULT")) {
            if (!plugin.isVaultEnabled()) {
                plugin.getLogger().info("Vault 不可用，自动切换为 EXP 模式");
                // When Vault is not enabled the same cost is retried as experience levels.
                return deductCost(player, cost, "EXP");
            }
            Economy eco = plugin.getEconomy();
            if (!eco.has(player, cost)) {
                // The shortfall is shown rounded up to a whole number, though the check and
                // withdrawal use the exact fractional amount.
                String needDisplay = String.valueOf((int) Math.ceil(cost));
                player.sendMessage(lang.getMessage("msg_cost_not_enough_gold", Collections.singletonMap("amount", needDisplay)));
                return false;
            }
            eco.withdrawPlayer(player, cost);
            String costDisplay = String.valueOf((int) Math.ceil(cost));
            player.sendMessage(lang.getMessage("msg_cost_deduct_gold", Collections.singletonMap("amount", costDisplay)));
            return true;
        } else if (currencyType.equalsIgnoreCase("EXP")) {
            // Level costs round up and are at least one: a cost of 4.2 takes 5 levels, and a cost
            // of 0 still takes 1.
            int costLevels = (int) Math.ceil(cost);
            if (costLevels <= 0) costLevels = 1;
            if (player.getLevel() < costLevels) {
                String needDisplay = String.valueOf(costLevels);
                player.sendMessage(lang.getMessage("msg_cost_not_enough_exp", Collections.singletonMap("amount", needDisplay)));
                return false;
            }
            // Only whole levels are removed; experience progress toward the next level is not
            // changed.
            player.setLevel(player.getLevel() - costLevels);
            String costDisplay = String.valueOf(costLevels);
            player.sendMessage(lang.getMessage("msg_cost_deduct_exp", Collections.singletonMap("amount", costDisplay)));
            return true;
        }
        player.sendMessage(lang.getMessage("msg_cost_unknown", Collections.singletonMap("type", currencyType)));
        return false;
    }

    /**
     * Renders a cost for success messages; VAULT uses the gold template and every other currency
     * string falls to the experience template.
     */
    public static String formatCost(double cost, String currencyType) {
        LanguageManager lang = LanguageManager.getInstance();
        if (currencyType.equalsIgnoreCase("VAULT")) {
            // 向上取整到整数，避免显示过多小数位
            String amountStr = String.valueOf((int) Math.ceil(cost));
            return lang.getMessage("msg_cost_gold", Collections.singletonMap("amount", amountStr));
        } else {
            return lang.getMessage("msg_cost_exp", Collections.singletonMap("amount", String.valueOf((int) Math.ceil(cost))));
        }
    }
}
