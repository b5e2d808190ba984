/*
 * Runs with a Vault economy on the Host, so the plugin writes the Vault config and charges money
 * from the Host's bank instead of levels. The paid helper tops the balance up to 10,000 before
 * each use and returns what was withdrawn, so each cost formula is checked as one number.
 */
package com.landania.plugin;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 金币模式：服务器有 Vault 经济时的启用、付款与各项费用公式
 */
class VaultTest extends Harness {

    @BeforeAll
    static void start() throws Exception {
        enable(true, null);
    }

    @Test
    void enableWithVaultWritesTheVaultConfig() throws Exception {
        assertEquals(resource("config_vault.yml"), Files.readString(dataFile("config.yml")));
        assertTrue(Main.getInstance().isVaultEnabled());
        assertTrue(host.log.contains("[INFO] 已连接 Vault 经济系统！"), host.log.toString());
    }

    @Test
    void vaultPaymentWithdrawsOrRefuses() {
        // 49 is one short of the repair cost of 100 × 125 / 250 = 50, so the repair is refused and
        // nothing changes.
        host.bank.set(player, 49);
        ItemStack sword = item(IRON_SWORD, 125, Map.of());
        use(sword, 0);
        assertEquals("§c❌ 金币不足！需要 50 金币", said());
        assertEquals(125, damage(sword));
        assertEquals(49, host.bank.getBalance(player));

        host.bank.set(player, 80);
        // The view from use is still open with the sword, so this click retries the same repair,
        // now paid from 80 down to 30.
        host.click(0);
        assertEquals(30, host.bank.getBalance(player));
        assertTrue(player.messages.contains("§a扣除 50 金币"));
    }

    @Test
    void costsFollowTheirFormulas() {
        assertEquals(50, paid(item(IRON_SWORD, 125, Map.of()), 0), "repair: 100 × 125 / 250");
        assertEquals(10, paid(item(IRON_SWORD, 1, Map.of()), 0), "repair: never under min-cost");
        Map<Enchantment, Integer> enchants = Map.of(Enchantment.SHARPNESS, 3, Enchantment.UNBREAKING, 2);
        assertEquals(210, paid(item(IRON_SWORD, 0, enchants), 8), "100 + 2 × 30 + 5 × 10");
        assertEquals(350, paid(item(IRON_SWORD, 0, enchants), 6), "200 + highest 3 × 50");
        assertEquals(150, paid(new ItemStack(IRON_SWORD), 2), "1.5 × base at max stack 1");
        assertEquals(100, paid(new ItemStack(CHEST, 2), 2), "0.5 × base at max stack 64, × 2");
    }

    private static double paid(ItemStack item, int button) {
        host.bank.set(player, 10_000);
        use(item, button);
        return 10_000 - host.bank.getBalance(player);
    }
}
