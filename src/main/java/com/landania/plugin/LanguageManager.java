/*
 * Supplies the plugin's GUI and chat text in the configured language, with a built-in Chinese
 * message table as fallback. Construction, reached only through init, fills that table first. It
 * then writes the bundled language files into the data folder where they are absent, and loads the
 * file named by the config's language key. getMessage and getStringList look a key up in the
 * loaded file, then in the built-in table, and substitute {name} placeholders. reloadLanguage
 * repeats the load so a changed language setting takes effect, which relies on the caller
 * reloading the plugin config beforehand.
 */
package com.landania.plugin;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * 语言管理器 - 支持多语言
 */
public class LanguageManager {

    /**
     * Set once by init; getInstance returns null until then, so callers must run after Main has
     * called init.
     */
    private static LanguageManager instance;
    private final Main plugin;
    /**
     * Replaced on every load; when the language file yields no keys it holds an in-memory copy of
     * defaultMessages instead.
     */
    private FileConfiguration langConfig;
    /**
     * Records the configured code, such as zh, even when its file could not be found and defaults
     * are in use.
     */
    private String currentLanguage;
    /**
     * Built-in fallback keyed by message id; it is filled before any file is read because both the
     * empty-file fallback and createDefaultLanguageFile copy from it.
     */
    private final Map<String, String> defaultMessages = new HashMap<>();

    private LanguageManager(Main plugin) {
        this.plugin = plugin;
        // Order matters: the defaults must exist before loadLanguage may need them, and copying
        // first lets loadLanguage find the bundled files already on disk.
        loadDefaultMessages();
        copyAllLanguageFiles();
        loadLanguage();
    }

    public static void init(Main plugin) {
        // Later calls are ignored, so a second init with another plugin instance keeps the first
        // manager.
        if (instance == null) {
            instance = new LanguageManager(plugin);
        }
    }

    public static LanguageManager getInstance() {
        return instance;
    }

    /**
     * 加载默认语言（硬编码后备）
     */
    private void loadDefaultMessages() {
        defaultMessages.put("gui_title", "§0◆ 重铸工坊 ◆");
        defaultMessages.put("gui_repair_name", "§b§l修复物品");
        defaultMessages.put("gui_repair_lore_placeholder", "§7请放入要修复的物品");
        defaultMessages.put("gui_repair_lore_not_repairable", "§c❌ 该物品无需修复或无法修复");
        defaultMessages.put("gui_repair_lore_current_durability", "§7当前耐久: §a{current} §7/ §f{max}");
        defaultMessages.put("gui_repair_lore_lost_durability", "§7损失耐久: §e{lost} §7(§b{percent}%§7)");
        defaultMessages.put("gui_repair_lore_cost", "§7修复费用: §6{cost}");
        defaultMessages.put("gui_repair_lore_click", "§e点击修复 (恢复至满耐久)");

        defaultMessages.put("gui_deconstruct_name", "§6§l分解物品");
        defaultMessages.put("gui_deconstruct_lore_placeholder", "§7请放入要分解的物品");
        defaultMessages.put("gui_deconstruct_lore_not_deconstructable", "§c❌ 该物品无法分解");
        defaultMessages.put("gui_deconstruct_lore_amount", "§7数量: §e{amount} §7个");
        defaultMessages.put("gui_deconstruct_lore_single_cost", "§7单次费用: §6{cost}");
        defaultMessages.put("gui_deconstruct_lore_total_cost", "§7总计费用: §6{cost}");
        defaultMessages.put("gui_deconstruct_lore_click", "§e点击分解 (还原为合成材料)");

        defaultMessages.put("gui_enhance_name", "§d§l附魔强化");
        defaultMessages.put("gui_enhance_lore_placeholder", "§7请放入要强化的物品");
        defaultMessages.put("gui_enhance_lore_not_enhanceable", "§c❌ 该物品没有附魔可强化");
        defaultMessages.put("gui_enhance_lore_max_level", "§7当前最高附魔等级: §e{level}");
        defaultMessages.put("gui_enhance_lore_success_rate", "§7成功率: §b{rate}%");
        defaultMessages.put("gui_enhance_lore_cost", "§7强化费用: §6{cost}");
        defaultMessages.put("gui_enhance_lore_click", "§e点击强化 (随机提升一个附魔等级)");

        defaultMessages.put("gui_reforge_name", "§e§l附魔重铸");
        defaultMessages.put("gui_reforge_lore_placeholder", "§7请放入物品");
        defaultMessages.put("gui_reforge_lore_not_enchantable", "§c❌ 该物品无法附魔");
        defaultMessages.put("gui_reforge_lore_base_cost", "§8基础费用: {cost}");
        defaultMessages.put("gui_reforge_lore_enchant_info", "§7附魔: §b{count} 个 (共 §e{total} 级)");
        defaultMessages.put("gui_reforge_lore_cost", "§7费用: {cost}");
        defaultMessages.put("gui_reforge_lore_click", "§e点击重铸附魔 (1~3个随机)");

        defaultMessages.put("msg_repair_success", "§a✅ 物品已修复！花费 {cost}");
        defaultMessages.put("msg_repair_already_full", "§a该物品已是满耐久！");
        defaultMessages.put("msg_repair_not_repairable", "§c该物品无法修复！");
        defaultMessages.put("msg_repair_no_durability", "§c该物品没有耐久度！");
        defaultMessages.put("msg_repair_invalid", "§c物品无效！");
        defaultMessages.put("msg_deconstruct_success", "§a✅ 成功分解 §e{amount} §a个物品！花费 {cost}");
        defaultMessages.put("msg_deconstruct_not_possible", "§c该物品无法被分解！");
        defaultMessages.put("msg_deconstruct_enchanted", "§c附魔物品无法被分解！");
        defaultMessages.put("msg_deconstruct_invalid", "§c物品无效！");
        defaultMessages.put("msg_deconstruct_no_amount", "§c数量无效！");
        defaultMessages.put("msg_enhance_success", "§a✅ 附魔强化成功！{enchant} §a升至 §e{level} §a级！");
        defaultMessages.put("msg_enhance_fail", "§c❌ 附魔强化失败！{enchant} §c等级未提升。");
        defaultMessages.put("msg_enhance_no_enchant", "§c该物品没有附魔可以强化！");
        defaultMessages.put("msg_enhance_max_level", "§c该物品的所有附魔已达最高等级！");
        defaultMessages.put("msg_enhance_cost", "§7本次花费 {cost}");
        defaultMessages.put("msg_reforge_success", "§a✅ 附魔重铸成功！本次花费 {cost}");
        defaultMessages.put("msg_reforge_not_applicable", "§c❌ 这个物品无法进行附魔重铸！");
        defaultMessages.put("msg_reforge_no_enchant", "§c❌ 该物品无可用附魔（异常）");
        defaultMessages.put("gui_affix_name", "§5§l重铸词条");
        defaultMessages.put("gui_affix_lore_placeholder", "§7请放入武器");
        defaultMessages.put("gui_affix_lore_not_affixable", "§c❌ 该物品无法附加品质");
        defaultMessages.put("gui_affix_lore_no_quality", "§7当前无品质");
        defaultMessages.put("gui_affix_lore_free", "§a测试期间免费");
        defaultMessages.put("gui_affix_lore_click", "§e点击重铸品质");
        defaultMessages.put("msg_affix_success", "§a✅ 品质重铸成功！品质: {quality}");
        defaultMessages.put("msg_affix_no_affixable", "§c该物品无法附加品质！");
        defaultMessages.put("msg_affix_put_item", "§c请放入武器！");
        defaultMessages.put("msg_cost_gold", "{amount} 金币");
        defaultMessages.put("msg_cost_exp", "{amount} 级经验");
        defaultMessages.put("msg_cost_deduct_gold", "§a扣除 {amount} 金币");
        defaultMessages.put("msg_cost_deduct_exp", "§a扣除 {amount} 级经验");
        defaultMessages.put("msg_cost_not_enough_gold", "§c❌ 金币不足！需要 {amount} 金币");
        defaultMessages.put("msg_cost_not_enough_exp", "§c❌ 经验等级不足！需要 {amount} 级");
        defaultMessages.put("msg_cost_vault_missing", "§c❌ 服务器未安装 Vault 经济插件，无法使用金币模式！");
        defaultMessages.put("msg_cost_unknown", "§c配置错误：未知货币类型 {type}");
        defaultMessages.put("msg_gui_put_item", "§c请放入要修复的物品！");
        defaultMessages.put("msg_gui_put_deconstruct", "§c请放入要分解的物品！");
        defaultMessages.put("msg_gui_put_enhance", "§c请放入要强化的物品！");
        defaultMessages.put("msg_gui_put_reforge", "§c请放入物品！");
        defaultMessages.put("msg_gui_item_returned", "§a物品已返回背包！");
        defaultMessages.put("msg_gui_inventory_full", "§c背包已满，物品掉落脚下！");
        defaultMessages.put("msg_reload_success", "§a✅ 重铸配置已重新加载！");
        defaultMessages.put("msg_reload_no_permission", "§c你没有权限重载配置！");
    }

    /**
     * 复制所有语言文件（仅复制尚不存在的）
     */
    private void copyAllLanguageFiles() {
        // Only these two bundled names are copied here; any other language code is handled by
        // loadLanguage, which copies just the configured one.
        String[] langFiles = {"lang_zh.yml", "lang_en.yml"};
        for (String fileName : langFiles) {
            File targetFile = new File(plugin.getDataFolder(), fileName);
            if (!targetFile.exists()) {   // 仅当文件不存在时复制，不覆盖
                try (InputStream in = plugin.getResource(fileName)) {
                    if (in != null) {
                        // REPLACE_EXISTING has no effect here because the exists check above
                        // already skips files that are present; a missing bundled resource is only
                        // logged.
                        Files.copy(in, targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        plugin.getLogger().info("已生成语言文件: " + fileName);
                    } else {
                        plugin.getLogger().warning("内置语言文件不存在: " + fileName);
                    }
                } catch (Exception e) {
                    plugin.getLogger().warning("无法复制语言文件 " + fileName + ": " + e.getMessage());
                }
            }
        }
    }

    /**
     * 加载语言文件
     */
    private void loadLanguage() {
        // Reads the current plugin config on each call, so a reload sees a changed language key;
        // with no key set the code is zh and the file is lang_zh.yml.
        String lang = plugin.getConfig().getString("language", "zh");
        currentLanguage = lang;
        File langFile = new File(plugin.getDataFolder(), "lang_" + lang + ".yml");
        // If the file is absent and the jar has no matching resource, nothing is written and the
        // load below sees an empty configuration; an exception while copying instead writes the
        // built-in table to that path.
        if (!langFile.exists()) {
            try (InputStream in = plugin.getResource("lang_" + lang + ".yml")) {
                if (in != null) {
                    Files.copy(in, langFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            } catch (Exception e) {
                createDefaultLanguageFile(langFile);
            }
        }
        langConfig = YamlConfiguration.loadConfiguration(langFile);
        // An empty or missing file, e.g. language set to fr with no lang_fr.yml, falls back to the
        // built-in table held only in memory, so nothing is saved for it; a file with only some
        // keys is kept and getMessage fills the gaps.
        if (langConfig.getKeys(false).isEmpty()) {
            langConfig = new YamlConfiguration();
            for (Map.Entry<String, String> entry : defaultMessages.entrySet()) {
                langConfig.set(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Writes every built-in message as a top-level key into the given file; a save failure is only
     * logged, and loadLanguage's empty-file fallback still supplies the text.
     */
    private void createDefaultLanguageFile(File file) {
        YamlConfiguration config = new YamlConfiguration();
        for (Map.Entry<String, String> entry : defaultMessages.entrySet()) {
            config.set(entry.getKey(), entry.getValue());
        }
        try {
            config.save(file);
            plugin.getLogger().info("已生成默认语言文件: " + file.getName());
        } catch (Exception e) {
            plugin.getLogger().warning("无法保存语言文件: " + e.getMessage());
        }
    }

    public void reloadLanguage() {
        // Does not recopy the two bundled files; only the configured language file is copied, and
        // only if it has gone missing.
        loadLanguage();
        plugin.getLogger().info("语言文件已重新加载！当前语言: " + currentLanguage);
    }

    public String getMessage(String key, Map<String, String> replacements) {
        // Lookup order is the loaded file, then the built-in table, then a red [Missing: key]
        // marker, so a file lacking some keys still shows defaults for them.
        String message = langConfig.getString(key);
        if (message == null) {
            message = defaultMessages.get(key);
        }
        if (message == null) {
            return "§c[Missing: " + key + "]";
        }
        // Each {name} is replaced literally by its value; e.g. msg_repair_success with cost mapped
        // to 5 金币 gives §a✅ 物品已修复！花费 5 金币. Placeholders without an entry stay as written.
        for (Map.Entry<String, String> entry : replacements.entrySet()) {
            message = message.replace("{" + entry.getKey() + "}", entry.getValue());
        }
        return message;
    }

    public String getMessage(String key) {
        // Passes an empty map so the looked-up text comes back with no substitution.
        return getMessage(key, Collections.emptyMap());
    }

    public List<String> getStringList(String key) {
        // When the key is absent or holds no list entries, the built-in single string, if one
        // exists, is returned as a one-line list; otherwise the empty result is returned.
        List<String> list = langConfig.getStringList(key);
        if (list == null || list.isEmpty()) {
            String single = defaultMessages.get(key);
            if (single != null) {
                return Collections.singletonList(single);
            }
        }
        return list == null ? new ArrayList<>() : list;
    }

    public String getCurrentLanguage() {
        return currentLanguage;
    }
}
