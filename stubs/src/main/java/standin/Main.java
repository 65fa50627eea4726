// Stand-in for the Bukkit/Paper server API: the console program: loads plugins/*.jar, then reads commands from standard input.
package standin;

import java.io.*;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import net.md_5.bungee.api.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Main {
    private static final String END = "\u0000end";
    private final StandInServer server = new StandInServer(new File("."));
    private int waitTicks;

    public static void main(String[] args) throws InterruptedException {
        new Main().run();
    }

    private void run() throws InterruptedException {
        server.setOutput(System.out::println);
        File[] jars = Objects.requireNonNullElse(new File("plugins").listFiles((dir, name) -> name.endsWith(".jar")), new File[0]);
        Arrays.sort(jars);
        for (File jar : jars) {
            try {
                server.loadPlugin(jar);
            } catch (RuntimeException e) {
                System.out.println("Could not load " + jar + ": " + e);
            }
        }
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (IOException ignored) {
            }
            lines.add(END);
        });
        reader.setDaemon(true);
        reader.start();
        boolean echo = System.console() == null;
        long nextTick = System.nanoTime();
        while (true) {
            while (waitTicks == 0 && !lines.isEmpty()) {
                String line = lines.poll();
                if (line == END || line.trim().equals("stop")) {
                    server.stop();
                    return;
                }
                if (line.isBlank() || line.trim().startsWith("#")) {
                    continue;
                }
                if (echo) {
                    System.out.println("> " + line);
                }
                try {
                    handle(line);
                } catch (RuntimeException e) {
                    System.out.println("error: " + e.getMessage());
                }
            }
            nextTick += 50_000_000L;
            Thread.sleep(Math.max(0, (nextTick - System.nanoTime()) / 1_000_000));
            server.tick(1);
            if (waitTicks > 0) {
                waitTicks--;
            }
        }
    }

    private void handle(String line) {
        String[] w = line.trim().split("\\s+");
        switch (w[0]) {
            case "join" -> server.join(w[1], w.length > 2 && w[2].equals("op"));
            case "quit" -> server.quit(player(w[1]).getName());
            case "perm" -> player(w[1]).setPermission(w[2], !(w.length > 3 && w[3].equals("false")));
            case "tab" -> {
                String[] parts = line.stripLeading().split(" ", 3);
                CommandSender sender = w[1].equalsIgnoreCase("console") ? server.getConsole() : player(w[1]);
                System.out.println(server.tabComplete(sender, parts.length > 2 ? parts[2] : ""));
            }
            case "move" -> {
                StandInPlayer p = player(w[1]);
                World world = w.length > 5 ? server.getWorld(w[5]) : p.getWorld();
                Location to = new Location(world, Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
                System.out.println(server.move(p, to) ? "cancelled" : "moved");
            }
            case "damage" -> System.out.println(server.damage(player(w[1])) ? "cancelled" : "not cancelled");
            case "menu" -> printMenu(player(w[1]));
            case "click", "drag", "close" -> {
                StandInPlayer p = player(w[1]);
                if (p.getOpenMenu() == null) {
                    System.out.println("no menu open");
                } else if (w[0].equals("close")) {
                    server.close(p);
                    System.out.println("closed");
                } else {
                    int slot = Integer.parseInt(w[2]);
                    boolean cancelled = w[0].equals("click") ? server.click(p, slot) : server.drag(p, slot);
                    System.out.println(cancelled ? "cancelled" : "not cancelled");
                }
            }
            case "wait" -> waitTicks = (int) Math.round(Double.parseDouble(w[1]) * 20);
            default -> {
                if (w.length > 1 && w[1].startsWith("/")) {
                    player(w[0]).performCommand(line.trim().substring(w[0].length()).trim().substring(1));
                } else {
                    server.dispatchCommand(server.getConsole(), line.trim());
                }
            }
        }
    }

    private StandInPlayer player(String name) {
        StandInPlayer p = server.getPlayerExact(name);
        if (p == null) {
            throw new IllegalArgumentException("no player online named " + name);
        }
        return p;
    }

    private void printMenu(StandInPlayer p) {
        if (!(p.getOpenMenu() instanceof StandInInventory menu)) {
            System.out.println("no menu open");
            return;
        }
        System.out.println(ChatColor.stripColor(menu.getTitle()));
        for (int i = 0; i < menu.getSize(); i++) {
            ItemStack item = menu.getItem(i);
            if (item == null) {
                continue;
            }
            ItemMeta meta = item.hasItemMeta() ? item.getItemMeta() : null;
            String name = meta == null || meta.getDisplayName() == null ? "" : " \"" + ChatColor.stripColor(meta.getDisplayName()) + "\"";
            System.out.println("slot " + i + ": " + item.getType() + name);
            if (meta != null && meta.getLore() != null) {
                meta.getLore().forEach(l -> System.out.println("    " + ChatColor.stripColor(l)));
            }
        }
    }
}
