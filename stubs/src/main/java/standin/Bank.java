// Stand-in (替身) for an economy plug-in behind Vault: balances per player, from 0.
package standin;

import java.util.HashMap;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.OfflinePlayer;

public class Bank implements Economy {
    private final Map<OfflinePlayer, Double> balances = new HashMap<>();

    public void set(OfflinePlayer player, double amount) { balances.put(player, amount); }

    public double getBalance(OfflinePlayer player) { return balances.getOrDefault(player, 0.0); }

    public boolean has(OfflinePlayer player, double amount) { return getBalance(player) >= amount; }

    /**
     * Unlike Vault's, this returns nothing and checks no funds, so a balance can go negative.
     */
    public void withdrawPlayer(OfflinePlayer player, double amount) { set(player, getBalance(player) - amount); }
}
