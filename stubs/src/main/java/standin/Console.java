// Stand-in (替身) for the server's console: loads the plug-in jar, puts one player online and reads typed commands.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

public final class Console {
    private Console() {}

    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        if (args.length == 0) {
            out.println("usage: java -jar server-standin-1.0.jar [--vault] <plug-in jar>");
            return;
        }
        // Loads only the one jar named last, not every jar in plugins/ as Paper does; --vault
        // counts only as the first argument.
        URL jar = new File(args[args.length - 1]).toURI().toURL();
        ClassLoader loader = new URLClassLoader(new URL[] {jar}, Console.class.getClassLoader());
        Host host = new Host(new File("").getAbsoluteFile(), args[0].equals("--vault"), loader, out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Typing stop only ends reading and calls the plug-in's onDisable through Host.stop;
        // nothing is saved, unlike Paper's stop.
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                run(host, out, line.trim().split("\\s+"));
            } catch (RuntimeException e) {
                out.println("error: " + e.getMessage());
            }
        }
        host.stop();
    }

    private static void run(Host host, PrintStream out, String[] words) {
        Player player = host.player;
        switch (words[0]) {
            case "" -> { }
            case "level" -> player.setLevel(Integer.parseInt(words[1]));
            case "money" -> host.bank.set(player, Double.parseDouble(words[1]));
            case "op", "deop" -> player.setOp(words[0].equals("op"));
            case "rightclick" -> out.println("cancelled: "
                    + host.rightClick(material(words[1]), words.length > 2 && words[2].equals("sneak")));
            case "put" -> out.println("cancelled: " + host.put(item(words)));
            case "click" -> out.println("cancelled: " + host.click(Integer.parseInt(words[1])));
            case "shiftclick" -> out.println("cancelled: " + host.shiftClick(Integer.parseInt(words[1])));
            case "close" -> host.close();
            case "show" -> show(host, out);
            default -> {
                if (!words[0].startsWith("/")) throw new IllegalArgumentException("unknown command: " + words[0]);
                // Commands run with the one player as sender, whereas Paper's console runs them as
                // the console itself.
                host.command(String.join(" ", words));
            }
        }
    }

    // put <MATERIAL> [amount] [damage=<n>] [<enchantment>=<level>]...
    private static ItemStack item(String[] words) {
        ItemStack item = new ItemStack(material(words[1]));
        ItemMeta meta = item.getItemMeta();
        for (int i = 2; i < words.length; i++) {
            String[] pair = words[i].split("=");
            if (pair.length == 1) {
                item.setAmount(Integer.parseInt(pair[0]));
            } else if (pair[0].equals("damage")) {
                ((Damageable) meta).setDamage(Integer.parseInt(pair[1]));
            } else {
                meta.addEnchant(enchantment(pair[0]), Integer.parseInt(pair[1]), true);
            }
        }
        item.setItemMeta(meta);
        return item;
    }

    private static Material material(String name) {
        try {
            return Material.valueOf(name.toUpperCase());
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("unknown material: " + name);
        }
    }

    private static Enchantment enchantment(String key) {
        for (Enchantment enchantment : Enchantment.values()) {
            if (enchantment.getKey().getKey().equalsIgnoreCase(key)) return enchantment;
        }
        throw new IllegalArgumentException("unknown enchantment: " + key);
    }

    private static void show(Host host, PrintStream out) {
        Player player = host.player;
        InventoryView view = player.getOpenInventory();
        out.println(view == null ? "no view is open" : "view: " + view.getTitle());
        if (view != null) slots(out, view.getTopInventory(), true);
        out.println("cursor: " + describe(player.getItemOnCursor()));
        out.println("inventory:");
        slots(out, player.getInventory(), false);
        out.println("level: " + player.getLevel() + ", balance: " + host.bank.getBalance(player));
        out.println("on the ground:");
        host.world.dropped.forEach(item -> out.println("  " + describe(item)));
    }

    private static void slots(PrintStream out, Inventory inventory, boolean empty) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (empty || item != null) out.println("  [" + slot + "] " + describe(item));
        }
    }

    private static String describe(ItemStack item) {
        if (item == null) return "(empty)";
        ItemMeta meta = item.getItemMeta();
        StringBuilder text = new StringBuilder(item.getType() + " x" + item.getAmount());
        if (meta.getDisplayName() != null) text.append(" name=").append(meta.getDisplayName());
        meta.getEnchants().forEach((enchantment, level) -> text.append(' ')
                .append(enchantment.getKey().getKey()).append('=').append(level));
        if (((Damageable) meta).getDamage() > 0) text.append(" damage=").append(((Damageable) meta).getDamage());
        if (meta.hasLore()) meta.getLore().forEach(line -> text.append("\n      ").append(line));
        return text.toString();
    }
}
