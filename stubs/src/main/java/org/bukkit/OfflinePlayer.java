// Stand-in (替身) for Paper's OfflinePlayer: what Vault's economy keys balances on.
package org.bukkit;

public interface OfflinePlayer {
}
