// Stand-in (替身) for the Minecraft server: loads one plug-in by its plugin.yml, enables it and plays one player.
package standin;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class Host {
    public final Server server = new Server();
    public final World world = new World();
    public final Bank bank = new Bank();
    public final List<String> log = new ArrayList<>();
    public final Player player;
    public final JavaPlugin plugin;
    private final Map<String, PluginCommand> commands = new HashMap<>();

    // 读取 plugin.yml，创建 main，给它 plugins/<name>/，注册命令并启用；Vault 模式下经济服务先就位
    public Host(File serverFolder, boolean vault, ClassLoader loader, Consumer<String> out) throws Exception {
        Bukkit.setServer(server);
        player = new Player(world, out);
        if (vault) {
            server.getPluginManager().addPlugin(() -> "Vault");
            server.getServicesManager().register(Economy.class, bank);
        }
        YamlConfiguration description;
        // Only name, main and commands are read from this file; depend, softdepend and api-version
        // go unchecked, unlike Paper.
        try (Reader reader = new InputStreamReader(loader.getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8)) {
            description = YamlConfiguration.loadConfiguration(reader);
        }
        String name = description.getString("name");
        if (description.get("commands") instanceof Map<?, ?> declared) {
            // Only the keys under commands are registered, so aliases and Paper's plugin-prefixed
            // labels are unknown commands here.
            declared.keySet().forEach(command -> commands.put(command.toString(), new PluginCommand()));
        }
        plugin = (JavaPlugin) Class.forName(description.getString("main"), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(server, name, new File(serverFolder, "plugins/" + name), logger(name, out), commands);
        server.getPluginManager().addPlugin(plugin);
        // onLoad is never called; Paper calls it before onEnable.
        plugin.onEnable();
    }

    private Logger logger(String name, Consumer<String> out) {
        Logger logger = Logger.getLogger(name);
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                // Uses the raw message, so {0}-style parameters stay unfilled, and no plug-in name
                // prefix is added as Paper's plugin logger does.
                String line = "[" + record.getLevel() + "] " + record.getMessage();
                log.add(line);
                out.accept(line);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    // 每个动作是一个 tick：其间排队的任务在事件及其效果之后运行
    public boolean rightClick(Material block, boolean sneaking) {
        player.setSneaking(sneaking);
        PlayerInteractEvent event = new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, new Block(block));
        server.getPluginManager().callEvent(event);
        tick();
        return event.isCancelled();
    }

    // 未取消的点击交换光标与该槽位的物品
    public boolean click(int rawSlot) {
        return click(rawSlot, false);
    }

    // 未取消的 Shift 点击把该槽位的物品移入另一侧物品栏的第一个空槽位
    public boolean shiftClick(int rawSlot) {
        return click(rawSlot, true);
    }

    private boolean click(int rawSlot, boolean shift) {
        InventoryView view = player.getOpenInventory();
        if (view == null) throw new IllegalStateException("no view is open");
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot, shift);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            Inventory clicked = event.getClickedInventory();
            if (shift) {
                moveToOtherSide(view, clicked, event.getSlot());
            } else {
                ItemStack was = clicked.getItem(event.getSlot());
                // Unlike the game, equal items are never merged into one stack; cursor and slot
                // simply swap.
                clicked.setItem(event.getSlot(), player.getItemOnCursor());
                player.setItemOnCursor(was);
            }
        }
        tick();
        return event.isCancelled();
    }

    private void moveToOtherSide(InventoryView view, Inventory clicked, int slot) {
        Inventory other = clicked == view.getTopInventory() ? view.getBottomInventory() : view.getTopInventory();
        // Only an empty slot is used; unlike the game, matching stacks on the other side are not
        // topped up first.
        int empty = Arrays.asList(other.getContents()).indexOf(null);
        if (empty < 0) return;
        other.setItem(empty, clicked.getItem(slot));
        clicked.setItem(slot, null);
    }

    public boolean put(ItemStack item) {
        player.setItemOnCursor(item);
        return click(4);
    }

    public void close() {
        player.closeInventory();
        tick();
    }

    public void command(String line) {
        String[] words = line.substring(1).split(" ");
        PluginCommand command = commands.get(words[0]);
        if (command == null) {
            player.sendMessage("Unknown command. Type \"/help\" for help.");
        } else {
            command.execute(player, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
        tick();
    }

    public void stop() {
        plugin.onDisable();
    }

    private void tick() {
        server.getScheduler().tick();
    }
}
