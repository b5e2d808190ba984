/*
 * Shared base for the plugin tests. Each subclass's @BeforeAll calls enable, which starts a Host
 * on a new temporary server folder and keeps the Host and its player in static fields for every
 * test of that class. Before each test, reset puts the view, player, world drops and config back
 * to a known state. The other helpers drive the workshop through the Host: they open the anvil,
 * put items in slot 4 and click button slots. They then read results from the top inventory, the
 * player's inventory and the last chat message, which tests compare with text built by msg.
 */
package com.landania.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.BeforeEach;

import standin.Host;

/**
 * 测试辅助：每个 JVM 在替身服务器上启用一次插件，再以唯一的玩家身份操作
 */
abstract class Harness {
    static Host host;
    static Player player;

    // presetConfig 不为 null 时，启用前已存在该 config.yml
    static void enable(boolean vault, String presetConfig) throws Exception {
        // Each call makes a new temporary folder, so a preset config.yml written here is the only
        // file in it when the Host is created.
        File server = Files.createTempDirectory("server").toFile();
        if (presetConfig != null) {
            Path config = server.toPath().resolve("plugins/Reforge/config.yml");
            Files.createDirectories(config.getParent());
            Files.writeString(config, presetConfig);
        }
        host = new Host(server, vault, Harness.class.getClassLoader(), line -> { });
        player = host.player;
    }

    @BeforeEach
    void reset() {
        // Closing first lets the plugin hand back an item left in slot 4. The clears that follow
        // then drop that item and its message, so no test sees another test's leftovers.
        host.close();
        player.messages.clear();
        player.sounds.clear();
        player.getInventory().clear();
        host.world.dropped.clear();
        // Every test starts at level 100, so a cost can be read as 100 minus the level left.
        player.setLevel(100);
        player.setOp(false);
        // Re-reads the config, so values set through config() in an earlier test do not carry
        // over.
        Main.getInstance().reloadConfig();
    }

    static String resource(String name) throws IOException {
        try (InputStream in = Main.class.getClassLoader().getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static Path dataFile(String name) {
        return Main.getInstance().getDataFolder().toPath().resolve(name);
    }

    static void config(String path, Object value) {
        Main.getInstance().getConfig().set(path, value);
    }

    static ItemStack item(Material type, int damage, Map<Enchantment, Integer> enchants) {
        ItemStack item = new ItemStack(type);
        ItemMeta meta = item.getItemMeta();
        ((Damageable) meta).setDamage(damage);
        enchants.forEach((enchantment, level) -> meta.addEnchant(enchantment, level, true));
        item.setItemMeta(meta);
        return item;
    }

    static int damage(ItemStack item) {
        return ((Damageable) item.getItemMeta()).getDamage();
    }

    // 潜行右键铁砧打开工坊，把物品放入槽位 4（null 则不放）
    static void open(ItemStack item) {
        host.rightClick(Material.ANVIL, true);
        if (item != null) host.put(item);
    }

    static void use(ItemStack item, int button) {
        open(item);
        host.click(button);
    }

    // 空光标点击槽位 4，取出其中的物品
    static void takeOut() {
        player.setItemOnCursor(null);
        host.click(4);
    }

    // 放入物品（null 则取出）再点击按钮：玩家收到该键的消息
    static void refused(ItemStack item, int button, String key) {
        if (item == null) {
            takeOut();
        } else {
            host.put(item);
        }
        host.click(button);
        assertEquals(msg(key), said());
    }

    static ItemStack slot(int index) {
        return player.getOpenInventory().getTopInventory().getItem(index);
    }

    static List<String> lore(int index) {
        return slot(index).getItemMeta().getLore();
    }

    static int count(Material type) {
        int total = 0;
        for (ItemStack item : player.getInventory().getContents()) {
            if (item != null && item.getType() == type) total += item.getAmount();
        }
        return total;
    }

    static String said() {
        return player.messages.get(player.messages.size() - 1);
    }

    static String msg(String key, String... placeholders) {
        Map<String, String> values = new HashMap<>();
        // Placeholders come as name, value pairs: msg(key, "amount", "4") maps amount to 4. An odd
        // count throws at i + 1.
        for (int i = 0; i < placeholders.length; i += 2) values.put(placeholders[i], placeholders[i + 1]);
        return LanguageManager.getInstance().getMessage(key, values);
    }
}
