/*
 * Adds a sneak-right-click entry on any anvil that opens a 9-slot chest menu in place of the
 * vanilla anvil screen. Slot 4 holds the player's item, and the buttons around it trigger repair
 * (0), affix reforge (1), deconstruct (2), enhance (6) and enchantment reforge (8); slots 3, 5 and
 * 7 hold glass. updateButtons rebuilds every button's lore from slot 4 and the config after the
 * menu opens, after slot 4 changes and after each successful operation. The click and close
 * handlers recognise the menu only by comparing the view title with the localized gui_title
 * message. On close, any item left in slot 4 goes back to the player.
 */
package com.landania.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * 重锻GUI监听器
 * 处理铁砧交互触发GUI打开，以及GUI内的点击事件
 */
public class ReforgeGUIListener implements Listener {

    /**
     * 监听玩家潜行右键铁砧，触发重锻GUI
     */
    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        // 只处理右键点击方块
        if (!event.getAction().name().equals("RIGHT_CLICK_BLOCK")) {
            // The action is compared by its enum name, so left clicks, clicks in the air and
            // physical actions all leave the event untouched.
            return;
        }
        
        // 检查是否有点击的方块
        if (event.getClickedBlock() == null) {
            // Guards the getType call below, because a right-click-block event can still report no
            // block.
            return;
        }
        
        // 检查是否是铁砧（三种状态）
        Material blockType = event.getClickedBlock().getType();
        // All three damage stages of the anvil count. Any other block keeps its normal behaviour.
        if (blockType != Material.ANVIL 
            && blockType != Material.CHIPPED_ANVIL 
            && blockType != Material.DAMAGED_ANVIL) {
            return;
        }
        
        Player player = event.getPlayer();

        // Only sneaking players get the menu. A plain right click falls through and opens the
        // vanilla anvil.
        if (!player.isSneaking()) {
            return;
        }

        // 取消事件，防止打开原版铁砧
        event.setCancelled(true);
        
        // 打开重锻GUI
        openReforgeGUI(player);
    }

    /**
     * 打开重锻GUI
     * @param player 玩家
     */
    private void openReforgeGUI(Player player) {
        LanguageManager lang = LanguageManager.getInstance();
        // This localized title is the only marker the click and close handlers use to recognise
        // the menu, so all three places must read the same message key.
        String title = lang.getMessage("gui_title");
        
        // 创建 9 格箱子 GUI
        Inventory gui = Bukkit.createInventory(null, 9, title);
        
        // 创建灰色玻璃板装饰
        ItemStack glass = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta glassMeta = glass.getItemMeta();
        // A single-space name is used so the filler panes show no meaningful title when hovered.
        glassMeta.setDisplayName(" ");
        glass.setItemMeta(glassMeta);
        
        // 装饰零件槽位
        int[] decorativeSlots = {3, 5, 7};
        // The same glass stack is placed in all three slots. onGuiClick ignores clicks on these
        // slots, and its up-front cancellation keeps them from being taken.
        for (int slot : decorativeSlots) {
            gui.setItem(slot, glass);
        }
        
        // 设置槽位
        gui.setItem(0, new ItemStack(Material.AIR));  // 修复按钮（钻石镐）
        gui.setItem(2, new ItemStack(Material.AIR));  // 分解按钮（砂轮）
        gui.setItem(6, new ItemStack(Material.AIR));  // 强化按钮（铁砧）
        // Slots 1 and 4 are not set here, so the target slot starts empty. The updateButtons call
        // after openInventory therefore fills every button with its placeholder lore.
        gui.setItem(8, new ItemStack(Material.AIR));  // 附魔重铸按钮（钻石斧）
        
        // 打开GUI
        player.openInventory(gui);
        
        // 初始化按钮状态
        updateButtons(player, gui);
    }
    
    /**
     * 更新按钮状态
     * @param player 玩家
     * @param gui GUI物品栏
     */
    private void updateButtons(Player player, Inventory gui) {
        // 更新修复按钮
        updatePickaxeButton(player, gui);
        // 更新词条按钮
        updateAffixButton(player, gui);
        // 更新分解按钮
        updateGrindstoneButton(player, gui);
        // 更新强化按钮
        updateAnvilButton(player, gui);
        // 更新附魔重铸按钮
        updateAxeButton(player, gui);
    }
    
    /**
     * 更新修复按钮
     */
    private void updatePickaxeButton(Player player, Inventory gui) {
        // Each update method reads slot 4 independently. That slot is the only shared input
        // between the buttons and the click handler.
        ItemStack target = gui.getItem(4);
        
        LanguageManager lang = LanguageManager.getInstance();
        String currencyType = Main.getInstance().getConfig().getString("reforge-repair.currency", "VAULT");
        double baseCost = Main.getInstance().getConfig().getDouble("reforge-repair.base-cost", 100);
        double minCost = Main.getInstance().getConfig().getDouble("reforge-repair.min-cost", 10);
        // The base cost shown when there is no usable item is the larger of base-cost and
        // min-cost. With the defaults, max(100, 10) gives 100; with base 5 and min 10 it would
        // show 10.
        double cost = Math.max(baseCost, minCost);
        // This is computed even when target is null, but it only reaches the lore in the
        // repairable branch.
        double actualCost = ReforgeManager.calculateRepairCost(target);
        // An item counts as repairable only if its material has durability, its meta is Damageable
        // and it has taken damage. An undamaged tool lands in the not-repairable branch.
        boolean repairable = target != null && target.getType().getMaxDurability() > 0
            && target.getItemMeta() instanceof Damageable
            && ((Damageable) target.getItemMeta()).getDamage() > 0;
        
        ItemStack pick = new ItemStack(Material.DIAMOND_PICKAXE);
        ItemMeta meta = pick.getItemMeta();
        meta.setDisplayName(lang.getMessage("gui_repair_name"));
        
        List<String> lore = new ArrayList<>();
        // Each button has three lore states: empty slot, unsuitable item, and a detailed state for
        // a valid item.
        if (target == null || target.getType() == Material.AIR) {
            lore.add(lang.getMessage("gui_repair_lore_placeholder"));
            String baseCostStr = ReforgeManager.formatCost(cost, currencyType);
            lore.add("§8" + lang.getMessage("gui_reforge_lore_base_cost",
                Collections.singletonMap("cost", baseCostStr)));
        } else if (!repairable) {
            lore.add(lang.getMessage("gui_repair_lore_not_repairable"));
            String baseCostStr = ReforgeManager.formatCost(cost, currencyType);
            lore.add("§8" + lang.getMessage("gui_reforge_lore_base_cost",
                Collections.singletonMap("cost", baseCostStr)));
        } else {
            Damageable dmg = (Damageable) target.getItemMeta();
            int max = target.getType().getMaxDurability();
            // For a diamond pickaxe with max 1561 and damage 400, current is 1161.
            int current = max - dmg.getDamage();
            int lost = dmg.getDamage();
            // The cast happens before the division so the ratio is not truncated to zero. With 400
            // of 1561 lost this gives about 25.6, shown with one decimal. max is above zero here
            // because repairable required it.
            double percent = (double) lost / max * 100;

            Map<String, String> params = new HashMap<>();
            params.put("current", String.valueOf(current));
            params.put("max", String.valueOf(max));
            lore.add(lang.getMessage("gui_repair_lore_current_durability", params));

            // The map is reused, so it is cleared to keep current and max out of the
            // lost-durability message.
            params.clear();
            params.put("lost", String.valueOf(lost));
            params.put("percent", String.format("%.1f", percent));
            lore.add(lang.getMessage("gui_repair_lore_lost_durability", params));
            
            String costStr = ReforgeManager.formatCost(actualCost, currencyType);
            lore.add(lang.getMessage("gui_repair_lore_cost", Collections.singletonMap("cost", costStr)));
            lore.add(lang.getMessage("gui_repair_lore_click"));
        }
        
        meta.setLore(lore);
        pick.setItemMeta(meta);
        // The button is rebuilt from a fresh stack on every update, so it never keeps lore from an
        // earlier target.
        gui.setItem(0, pick);
    }
    
    /**
     * 更新分解按钮
     */
    private void updateGrindstoneButton(Player player, Inventory gui) {
        ItemStack target = gui.getItem(4);
        
        LanguageManager lang = LanguageManager.getInstance();
        String currencyType = Main.getInstance().getConfig().getString("reforge-deconstruct.currency", "VAULT");
        double baseCost = Main.getInstance().getConfig().getDouble("reforge-deconstruct.base-cost", 50);
        double minCost = Main.getInstance().getConfig().getDouble("reforge-deconstruct.min-cost", 10);
        double cost = Math.max(baseCost, minCost);
        double singleCost = ReforgeManager.calculateDeconstructCost(target);
        // The count is 0 for an empty slot. The total is the per-item cost times the stack size;
        // for example, 12.5 for each of 16 items gives 200.
        int amount = target == null ? 0 : target.getAmount();
        double totalCost = singleCost * amount;
        // Deconstruction needs a non-air item with no enchantments and a recipe that
        // ReforgeManager can resolve to ingredients (non-null).
        boolean deconstructable = target != null && target.getType() != Material.AIR
            && target.getEnchantments().isEmpty()
            && ReforgeManager.getRecipeIngredients(target) != null;
        
        ItemStack grind = new ItemStack(Material.GRINDSTONE);
        ItemMeta meta = grind.getItemMeta();
        meta.setDisplayName(lang.getMessage("gui_deconstruct_name"));
        
        List<String> lore = new ArrayList<>();
        if (target == null || target.getType() == Material.AIR) {
            lore.add(lang.getMessage("gui_deconstruct_lore_placeholder"));
            String baseCostStr = ReforgeManager.formatCost(cost, currencyType);
            lore.add("§8" + lang.getMessage("gui_reforge_lore_base_cost",
                Collections.singletonMap("cost", baseCostStr)));
        } else if (!deconstructable) {
            lore.add(lang.getMessage("gui_deconstruct_lore_not_deconstructable"));
            String baseCostStr = ReforgeManager.formatCost(cost, currencyType);
            lore.add("§8" + lang.getMessage("gui_reforge_lore_base_cost",
                Collections.singletonMap("cost", baseCostStr)));
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("amount", String.valueOf(amount));
            lore.add(lang.getMessage("gui_deconstruct_lore_amount", params));
            
            String singleCostStr = ReforgeManager.formatCost(singleCost, currencyType);
            lore.add(lang.getMessage("gui_deconstruct_lore_single_cost", 
                Collections.singletonMap("cost", singleCostStr)));
            
            String totalCostStr = ReforgeManager.formatCost(totalCost, currencyType);
            lore.add(lang.getMessage("gui_deconstruct_lore_total_cost", 
                Collections.singletonMap("cost", totalCostStr)));
            
            lore.add(lang.getMessage("gui_deconstruct_lore_click"));
        }
        
        meta.setLore(lore);
        grind.setItemMeta(meta);
        // The deconstruct button always lives in slot 2, which onGuiClick maps to deconstructItem.
        gui.setItem(2, grind);
    }
    
    /**
     * 更新强化按钮
     */
    private void updateAnvilButton(Player player, Inventory gui) {
        ItemStack target = gui.getItem(4);
        
        LanguageManager lang = LanguageManager.getInstance();
        String currencyType = Main.getInstance().getConfig().getString("reforge-enhance.currency", "VAULT");
        double baseCost = Main.getInstance().getConfig().getDouble("reforge-enhance.base-cost", 200);
        double minCost = Main.getInstance().getConfig().getDouble("reforge-enhance.min-cost", 10);
        // As with repair, the larger of base-cost and min-cost is shown. The defaults give
        // max(200, 10) = 200.
        double cost = Math.max(baseCost, minCost);
        double actualCost = ReforgeManager.calculateEnhanceCost(target);
        // Any item with at least one enchantment counts as enhanceable. The level and type of that
        // enchantment are not checked here.
        boolean enhanceable = target != null && target.getType() != Material.AIR
            && !target.getEnchantments().isEmpty();
        
        ItemStack anvil = new ItemStack(Material.ANVIL);
        ItemMeta meta = anvil.getItemMeta();
        meta.setDisplayName(lang.getMessage("gui_enhance_name"));
        
        List<String> lore = new ArrayList<>();
        if (target == null || target.getType() == Material.AIR) {
            lore.add(lang.getMessage("gui_enhance_lore_placeholder"));
            String baseCostStr = ReforgeManager.formatCost(cost, currencyType);
            lore.add("§8" + lang.getMessage("gui_reforge_lore_base_cost",
                Collections.singletonMap("cost", baseCostStr)));
        } else if (!enhanceable) {
            lore.add(lang.getMessage("gui_enhance_lore_not_enhanceable"));
            String baseCostStr = ReforgeManager.formatCost(cost, currencyType);
            lore.add("§8" + lang.getMessage("gui_reforge_lore_base_cost",
                Collections.singletonMap("cost", baseCostStr)));
        } else {
            Map<Enchantment, Integer> enchants = target.getEnchantments();
            // Starts at 0 and keeps the highest level found; for Sharpness 3 plus Unbreaking 2 the
            // lore shows 3.
            int maxLv = 0;
            for (int lv : enchants.values()) {
                if (lv > maxLv) maxLv = lv;
            }
            Map<String, String> params = new HashMap<>();
            params.put("level", String.valueOf(maxLv));
            lore.add(lang.getMessage("gui_enhance_lore_max_level", params));
            
            // The configured rate is a fraction scaled to a percentage, so the default 0.6
            // displays as 60. The int cast below drops any fractional part rather than rounding
            // it.
            double rate = Main.getInstance().getConfig().getDouble("reforge-enhance.success-rate", 0.6) * 100;
            params.clear();
            params.put("rate", String.valueOf((int) rate));
            lore.add(lang.getMessage("gui_enhance_lore_success_rate", params));
            
            String costStr = ReforgeManager.formatCost(actualCost, currencyType);
            lore.add(lang.getMessage("gui_enhance_lore_cost", Collections.singletonMap("cost", costStr)));
            lore.add(lang.getMessage("gui_enhance_lore_click"));
        }
        
        meta.setLore(lore);
        anvil.setItemMeta(meta);
        // The enhance button sits in slot 6, which matches the enhanceEnchantment branch in
        // onGuiClick.
        gui.setItem(6, anvil);
    }
    
    /**
     * 更新附魔重铸按钮
     */
    private void updateAxeButton(Player player, Inventory gui) {
        ItemStack target = gui.getItem(4);
        
        LanguageManager lang = LanguageManager.getInstance();
        String currencyType = Main.getInstance().getConfig().getString("reforge-enchant.currency", "VAULT");
        double baseCost = Main.getInstance().getConfig().getDouble("reforge-enchant.base-cost", 100);
        double minCost = Main.getInstance().getConfig().getDouble("reforge-enchant.min-cost", 10);
        double cost = Math.max(baseCost, minCost);
        double actualCost = ReforgeManager.calculateEnchantReforgeCost(target);
        // Whether the item qualifies is left entirely to ReforgeManager.hasApplicableEnchant.
        boolean enchantable = target != null && target.getType() != Material.AIR
            && ReforgeManager.hasApplicableEnchant(target);
        
        ItemStack axe = new ItemStack(Material.DIAMOND_AXE);
        ItemMeta meta = axe.getItemMeta();
        meta.setDisplayName(lang.getMessage("gui_reforge_name"));
        
        List<String> lore = new ArrayList<>();
        if (target == null || target.getType() == Material.AIR) {
            lore.add(lang.getMessage("gui_reforge_lore_placeholder"));
            String baseCostStr = ReforgeManager.formatCost(cost, currencyType);
            lore.add(lang.getMessage("gui_reforge_lore_base_cost",
                Collections.singletonMap("cost", baseCostStr)));
        } else if (!enchantable) {
            lore.add(lang.getMessage("gui_reforge_lore_not_enchantable"));
            String baseCostStr = ReforgeManager.formatCost(cost, currencyType);
            lore.add(lang.getMessage("gui_reforge_lore_base_cost",
                Collections.singletonMap("cost", baseCostStr)));
        } else {
            Map<Enchantment, Integer> enchants = target.getEnchantments();
            int count = enchants.size();
            // The lore reports both the number of enchantments and the sum of their levels;
            // Sharpness 3 plus Unbreaking 2 gives count 2 and total 5.
            int totalLevels = 0;
            for (int lv : enchants.values()) {
                totalLevels += lv;
            }
            Map<String, String> params = new HashMap<>();
            params.put("count", String.valueOf(count));
            params.put("total", String.valueOf(totalLevels));
            lore.add(lang.getMessage("gui_reforge_lore_enchant_info", params));
            
            String costStr = ReforgeManager.formatCost(actualCost, currencyType);
            lore.add(lang.getMessage("gui_reforge_lore_cost", Collections.singletonMap("cost", costStr)));
            lore.add(lang.getMessage("gui_reforge_lore_click"));
        }
        
        meta.setLore(lore);
        axe.setItemMeta(meta);
        // The enchantment reforge button occupies slot 8, which is handled last in the onGuiClick
        // chain.
        gui.setItem(8, axe);
    }

    /**
     * 更新词条按钮
     */
    private void updateAffixButton(Player player, Inventory gui) {
        ItemStack target = gui.getItem(4);
        
        LanguageManager lang = LanguageManager.getInstance();
        String configCurrency = Main.getInstance().getConfig().getString("reforge-affix.currency", "VAULT");
        boolean free = Main.getInstance().getConfig().getBoolean("reforge-affix.free", false);
        // 将 VAULT 转换为实际显示的货币类型（未启用 Vault 时显示为经验）
        String displayCurrency = "VAULT".equalsIgnoreCase(configCurrency) && !Main.getInstance().isVaultEnabled() 
            ? "EXP" : configCurrency;
        // 根据显示货币类型获取对应的费用
        double displayCost = "VAULT".equalsIgnoreCase(displayCurrency) 
            ? Main.getInstance().getConfig().getDouble("reforge-affix.base-cost-vault", 100)
            : Main.getInstance().getConfig().getDouble("reforge-affix.base-cost-exp", 3);
        // When reforge-affix.currency is VAULT but Vault is not enabled, the cost is shown as EXP
        // and read from base-cost-exp (default 3). Any displayed currency other than VAULT also
        // uses base-cost-exp, and only VAULT uses base-cost-vault (default 100). If free is true,
        // the free message replaces the cost text entirely.
        String costDisplay = free ? lang.getMessage("gui_affix_lore_free") 
            : ReforgeManager.formatCost(displayCost, displayCurrency);
        
        ItemStack btn = new ItemStack(Material.ENCHANTING_TABLE);
        ItemMeta meta = btn.getItemMeta();
        meta.setDisplayName(lang.getMessage("gui_affix_name"));
        
        List<String> lore = new ArrayList<>();
        // Unlike the other buttons, the affix button shows its click hint in all three states,
        // including an empty slot.
        if (target == null || target.getType() == Material.AIR) {
            lore.add(lang.getMessage("gui_affix_lore_placeholder"));
            lore.add("§8" + lang.getMessage("gui_reforge_lore_base_cost",
                Collections.singletonMap("cost", costDisplay)));
            lore.add(lang.getMessage("gui_affix_lore_click"));
        } else if (!ReforgeManager.hasAffixable(target)) {
            lore.add(lang.getMessage("gui_affix_lore_not_affixable"));
            lore.add("§8" + lang.getMessage("gui_reforge_lore_base_cost",
                Collections.singletonMap("cost", costDisplay)));
            lore.add(lang.getMessage("gui_affix_lore_click"));
        } else {
            // A quality line is detected by scanning the target's lore for either the Chinese or
            // the English quality label. A null lore counts as having no quality, which adds the
            // no-quality line.
            List<String> currentLore = target.getLore();
            boolean hasQuality = false;
            if (currentLore != null) {
                for (String line : currentLore) {
                    if (line.contains("品质：") || line.contains("Quality:")) {
                        hasQuality = true;
                        break;
                    }
                }
            }
            
            if (!hasQuality) {
                lore.add(lang.getMessage("gui_affix_lore_no_quality"));
            }
            lore.add("§8" + lang.getMessage("gui_reforge_lore_base_cost",
                Collections.singletonMap("cost", costDisplay)));
            lore.add(lang.getMessage("gui_affix_lore_click"));
        }
        
        meta.setLore(lore);
        btn.setItemMeta(meta);
        // The affix button sits in slot 1, which openReforgeGUI leaves unset until this first
        // update.
        gui.setItem(1, btn);
    }

    /**
     * 监听GUI内的点击事件
     */
    @EventHandler
    public void onGuiClick(InventoryClickEvent event) {
        // 检查是否是重锻GUI
        LanguageManager lang = LanguageManager.getInstance();
        String title = lang.getMessage("gui_title");
        // Any open view whose title equals the localized gui_title is treated as this menu.
        if (!event.getView().getTitle().equals(title)) {
            return;
        }
        
        // 检查是否是玩家
        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }
        
        Player player = (Player) event.getWhoClicked();

        // 获取被点击的物品栏类型
        Inventory clickedInv = event.getClickedInventory();
        // getClickedInventory is null for clicks outside the window, and those are left alone.
        if (clickedInv == null) {
            return;
        }
        
        // 如果点击的是顶部GUI（虚拟物品栏）
        if (clickedInv == event.getView().getTopInventory()) {
            // 总是取消事件，防止拿走按钮和装饰物品
            event.setCancelled(true);

            // Cancellation comes first so every top slot is locked unless a branch below reopens
            // it. For the top inventory the raw slot equals the slot index 0 to 8.
            int rawSlot = event.getRawSlot();

            // 如果点击的是目标物品槽（索引4）
            if (rawSlot == 4) {
                // 允许玩家操作这个槽位（放入或取出物品）
                event.setCancelled(false);

                // 延迟更新GUI和按钮状态，确保 item 已经放入
                Bukkit.getScheduler().runTask(Main.getInstance(), () -> {
                    // This runs on the next tick because, during the click event, slot 4 still
                    // holds its old contents. Rebuilding the lore immediately would describe the
                    // previous item.
                    updateButtons(player, event.getView().getTopInventory());
                    // 强制更新玩家背包显示
                    player.updateInventory();
                });
                // Returning here keeps a click on slot 4 from reaching the button branches below.
                return;
            }
            
            // 点击零件槽位（索引3/5/7），不做任何事
            if (rawSlot == 3 || rawSlot == 5 || rawSlot == 7) {
                // Clicks on the filler slots stay cancelled and do nothing else.
                return;
            }

            // 点击词条重铸按钮（索引1：附魔台）
            if (rawSlot == 1) {
                ItemStack target = event.getView().getTopInventory().getItem(4);
                if (target == null || target.getType() == Material.AIR) {
                    // Each button uses its own prompt message when slot 4 is empty, and no
                    // ReforgeManager call is made.
                    player.sendMessage(lang.getMessage("msg_affix_put_item"));
                    return;
                }

                // A false result leaves slot 4 and the button lore unchanged.
                boolean success = ReforgeManager.reforgeAffixes(player, target);
                if (success) {
                    // The stack ReforgeManager worked on is written back into slot 4 so the slot
                    // holds its current state before the buttons are rebuilt from it.
                    event.getView().getTopInventory().setItem(4, target);
                    updateButtons(player, event.getView().getTopInventory());
                    player.updateInventory(); // 强制更新玩家背包显示
                }
            }
            
            // 点击修复按钮（索引0：钻石镐）
            if (rawSlot == 0) {
                ItemStack target = event.getView().getTopInventory().getItem(4);
                if (target == null || target.getType() == Material.AIR) {
                    player.sendMessage(lang.getMessage("msg_gui_put_item"));
                    return;
                }

                // Repair follows the same pattern: act on the slot 4 stack, then on success write
                // it back and refresh.
                boolean success = ReforgeManager.repairItem(player, target);
                if (success) {
                    event.getView().getTopInventory().setItem(4, target);
                    updateButtons(player, event.getView().getTopInventory());
                    player.updateInventory(); // 强制更新玩家背包显示
                }
            }
            // 点击分解按钮（索引2：砂轮）
            else if (rawSlot == 2) {
                ItemStack target = event.getView().getTopInventory().getItem(4);
                if (target == null || target.getType() == Material.AIR) {
                    player.sendMessage(lang.getMessage("msg_gui_put_deconstruct"));
                    return;
                }

                boolean success = ReforgeManager.deconstructItem(player, target);
                if (success) {
                    // Unlike the other actions, a successful deconstruction empties slot 4 instead
                    // of writing the stack back, so the buttons return to their placeholder state.
                    event.getView().getTopInventory().setItem(4, new ItemStack(Material.AIR));
                    updateButtons(player, event.getView().getTopInventory());
                    player.updateInventory(); // 强制更新玩家背包显示
                }
            }
            // 点击强化按钮（索引6：铁砧）
            else if (rawSlot == 6) {
                ItemStack target = event.getView().getTopInventory().getItem(4);
                if (target == null || target.getType() == Material.AIR) {
                    player.sendMessage(lang.getMessage("msg_gui_put_enhance"));
                    return;
                }

                // Enhancement reuses the write-back-and-refresh sequence used by repair and affix
                // reforge.
                boolean success = ReforgeManager.enhanceEnchantment(player, target);
                if (success) {
                    event.getView().getTopInventory().setItem(4, target);
                    updateButtons(player, event.getView().getTopInventory());
                    player.updateInventory(); // 强制更新玩家背包显示
                }
            }
            // 点击附魔重铸按钮（索引8：钻石斧）
            else if (rawSlot == 8) {
                ItemStack target = event.getView().getTopInventory().getItem(4);
                if (target == null || target.getType() == Material.AIR) {
                    player.sendMessage(lang.getMessage("msg_gui_put_reforge"));
                    return;
                }

                // Enchantment reforge is the last button branch. Clicks on any other top slot,
                // such as out-of-range raw slots, stay cancelled with no action.
                boolean success = ReforgeManager.performEnchantmentReforge(player, target);
                if (success) {
                    event.getView().getTopInventory().setItem(4, target);
                    updateButtons(player, event.getView().getTopInventory());
                    player.updateInventory(); // 强制更新玩家背包显示
                }
            }
        }
        // Shift 点击背包物品会把它移入目标物品槽（索引4），同样延迟更新按钮
        else if (event.isShiftClick()) {
            // A shift click in the player's inventory is not cancelled, so the server may move the
            // item into the open menu. The refresh is deferred for the same reason as direct
            // clicks on slot 4. Other bottom-inventory clicks trigger no refresh.
            Bukkit.getScheduler().runTask(Main.getInstance(), () -> updateButtons(player, event.getView().getTopInventory()));
        }
    }
    
    /**
     * 监听GUI关闭事件，返还未处理的物品
     */
    @EventHandler
    public void onCloseGUI(InventoryCloseEvent event) {
        // 检查是否是重锻GUI
        LanguageManager lang = LanguageManager.getInstance();
        String title = lang.getMessage("gui_title");
        if (!event.getView().getTitle().equals(title)) {
            // The close handler uses the same title match as onGuiClick, so a changed gui_title
            // message between open and close would skip the item return.
            return;
        }
        
        // 检查是否是玩家
        if (!(event.getPlayer() instanceof Player)) {
            return;
        }
        
        // Only players get items back, because the returned stack goes to the player's inventory
        // and location.
        Player player = (Player) event.getPlayer();
        Inventory gui = event.getInventory();
        
        // 取出目标物品槽中的物品（如果有）
        ItemStack remaining = gui.getItem(4);
        // addItem returns a map of the parts that did not fit. If it is non-empty, those stacks
        // are dropped at the player's location, and in both cases slot 4 is cleared afterwards so
        // the item is not handed back twice.
        if (remaining != null && remaining.getType() != Material.AIR) {
            // 添加到玩家背包
            Map<Integer, ItemStack> leftover = player.getInventory().addItem(remaining);
            
            // 如果背包已满，掉在地上
            if (!leftover.isEmpty()) {
                for (ItemStack item : leftover.values()) {
                    player.getWorld().dropItemNaturally(player.getLocation(), item);
                }
                // The full-inventory message replaces the returned message whenever anything had
                // to be dropped, even if part of the stack did fit.
                player.sendMessage(lang.getMessage("msg_gui_inventory_full"));
            } else {
                player.sendMessage(lang.getMessage("msg_gui_item_returned"));
            }
            
            // 清空目标物品槽
            gui.setItem(4, null);
        }
    }

}
