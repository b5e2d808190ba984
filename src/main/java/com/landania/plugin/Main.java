/*
 * Plugin entry point: on enable it checks for a Vault economy and writes a default config.yml from
 * the gold or experience template if none exists. It then starts the language manager, the affix
 * system, the GUI listener and the reforgereload command. The config must be in place before
 * LanguageManager.init, since that reads the language key from it. Other code reaches the plugin,
 * its Economy and the Vault flag through the static getters.
 */
package com.landania.plugin;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
    private static Main instance;
    private Economy economy;
    private boolean vaultEnabled = false;

    @Override
    public void onEnable() {
        // Set first so getInstance works for anything started below.
        instance = this;

        // 1. 判断服务器是否有 Vault 经济插件（用于决定生成的配置模板）
        boolean hasVault = setupEconomy();

        // 2. 根据经济模式选择模板，仅当主配置文件不存在时生成
        String template = hasVault ? "config_vault.yml" : "config_exp.yml";
        // An existing config.yml is never overwritten, so the template choice only matters on
        // first start; adding Vault later does not rewrite the file.
        File configFile = new File(getDataFolder(), "config.yml");
        if (!configFile.exists()) {
            getDataFolder().mkdirs();
            try (InputStream in = getResource(template)) {
                if (in != null) {
                    Files.copy(in, configFile.toPath());
                    getLogger().info("已生成配置文件 (" + (hasVault ? "金币" : "经验") + "模式)");
                } else {
                    getLogger().warning("内置配置模板 " + template + " 不存在！");
                }
            } catch (Exception e) {
                getLogger().warning("无法生成配置文件: " + e.getMessage());
            }
        }

        // 3. 初始化语言管理器（内部会复制所有语言文件）
        LanguageManager.init(this);

        // 4. 加载词条系统
        AffixManager.getInstance().load(this);

        // 5. 确认经济系统状态
        if (hasVault) {
            // Only the flag reported by isVaultEnabled is set here; the economy itself was already
            // stored by setupEconomy.
            vaultEnabled = true;
            getLogger().info("已连接 Vault 经济系统！");
        } else {
            getLogger().warning("未找到 Vault 经济插件，已使用经验模式。");
        }

        Bukkit.getPluginManager().registerEvents(new ReforgeGUIListener(), this);
        getCommand("reforgereload").setExecutor((sender, cmd, label, args) -> {
            if (!sender.hasPermission("reforge.reload")) {
                sender.sendMessage(LanguageManager.getInstance().getMessage("msg_reload_no_permission"));
                return true;
            }
            // The plugin config is reloaded before the language so that loadLanguage reads a
            // changed language key.
            reloadConfig();
            LanguageManager.getInstance().reloadLanguage();
            sender.sendMessage(LanguageManager.getInstance().getMessage("msg_reload_success"));
            return true;
        });

        getLogger().info("§a[重铸工坊] 插件已成功加载！ (语言: " + LanguageManager.getInstance().getCurrentLanguage() + ")");
    }

    @Override
    public void onDisable() {
        getLogger().info("§c[重铸工坊] 插件已卸载。");
    }

    public static Main getInstance() { return instance; }

    private boolean setupEconomy() {
        if (Bukkit.getPluginManager().getPlugin("Vault") == null) return false;
        // Vault being installed is not enough; an economy provider must also be registered,
        // otherwise the experience template and mode are used.
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) return false;
        economy = rsp.getProvider();
        return economy != null;
    }
    public Economy getEconomy() { return economy; }
    public boolean isVaultEnabled() { return vaultEnabled; }
}
