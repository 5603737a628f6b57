// Stand-in of the Paper server: loads the plug-in named in plugin.yml and plays the server's part from console lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public final class Server {
    private final File folder;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console;
    private final Map<String, Player> players = new LinkedHashMap<>();
    private JavaPlugin plugin;

    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        this.console = new ConsoleCommandSender(out);
        Bukkit.setServer(this);
    }

    /**
     * Runs the server in server/ of the working directory, one console line at a time, until
     * "stop" or the end of input.
     */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("server"), System.out);
        server.enable();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null && !line.strip().equals("stop"); line = input.readLine()) {
            try {
                server.line(line);
            } catch (RuntimeException exception) {
                System.out.println("[Server] " + exception);
            }
        }
        server.disable();
    }

    /**
     * Reads plugin.yml from the classpath, creates its main class and enables it.
     */
    public JavaPlugin enable() throws Exception {
        YamlConfiguration description = YamlConfiguration.loadConfiguration(
                new InputStreamReader(Server.class.getResourceAsStream("/plugin.yml"), StandardCharsets.UTF_8));
        plugin = (JavaPlugin) Class.forName(description.getString("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(folder, "plugins/" + description.getString("name")));
        plugin.onEnable();
        return plugin;
    }

    public void disable() {
        plugin.onDisable();
    }

    /**
     * Carries out one console line; the README lists them.
     */
    public void line(String line) {
        String[] words = line.strip().split("\\s+");
        switch (words[0]) {
            case "join" -> join(words[1], words.length > 2 && words[2].equals("admin"));
            case "run" -> dispatchCommand(sender(words[1]), line.strip().split("\\s+", 3)[2]);
            case "tab" -> tab(sender(words[1]), line.stripLeading().split("\\s+", 3)[2]);
            case "menu" -> menu(player(words[1]));
            case "click" -> click(player(words[1]), Integer.parseInt(words[2]));
            case "hold" -> player(words[1]).getInventory().setItemInMainHand(new ItemStack(Material.valueOf(words[2].toUpperCase(Locale.ROOT))));
            case "health" -> player(words[1]).setHealth(Double.parseDouble(words[2]));
            case "kill" -> die(player(words[2]), player(words[1]), words.length > 3 ? DamageCause.valueOf(words[3].toUpperCase(Locale.ROOT)) : DamageCause.ENTITY_ATTACK);
            case "die" -> die(player(words[1]), null, DamageCause.FALL);
            case "tick" -> scheduler.tick(Long.parseLong(words[1]));
            case "" -> { }
            default -> out.println("[Server] Unknown line: " + line);
        }
    }

    private void join(String name, boolean admin) {
        Player player = new Player(name, admin ? Set.of("combatcontracts.admin") : Set.of(), out);
        players.put(name.toLowerCase(Locale.ROOT), player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    private CommandSender sender(String name) {
        return name.equals("console") ? console : player(name);
    }

    private Player player(String name) {
        Player player = getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException("No player " + name + " is online");
        }
        return player;
    }

    private void tab(CommandSender sender, String commandLine) {
        // A line that ends in a space completes an empty last argument.
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = plugin.getCommand(words[0]);
        out.println(command.getTabCompleter().onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length)));
    }

    private InventoryView view(Player player) {
        if (player.getOpenInventory() == null) {
            throw new IllegalArgumentException(player.getName() + " has no open inventory");
        }
        return player.getOpenInventory();
    }

    private void menu(Player player) {
        InventoryView view = view(player);
        out.println(plain(view.title()));
        Inventory inventory = view.getTopInventory();
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) {
                ItemMeta meta = item.getItemMeta();
                StringBuilder text = new StringBuilder(slot + " " + item.getType() + " " + plain(meta.displayName()));
                meta.lore().forEach(lore -> text.append(" | ").append(plain(lore)));
                out.println(text);
            }
        }
    }

    private void click(Player player, int slot) {
        InventoryClickEvent event = new InventoryClickEvent(view(player), slot, player);
        pluginManager.callEvent(event);
        // Paper prints no line for a click; this stub prints whether a listener cancelled it.
        out.println("[Server] Click " + (event.isCancelled() ? "cancelled" : "allowed"));
    }

    private void die(Player victim, Player killer, DamageCause cause) {
        victim.setKiller(killer);
        victim.setLastDamageCause(new EntityDamageEvent(cause));
        // Unlike Paper, where a death follows health reaching zero, this sets only the killer and
        // the last damage cause and fires the event. The victim's health is left unchanged here.
        pluginManager.callEvent(new PlayerDeathEvent(victim));
    }

    private String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public Player getPlayerExact(String name) {
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    /**
     * Sends the message to every online player and to the console.
     */
    public void broadcast(Component message) {
        players.values().forEach(player -> player.sendMessage(message));
        console.sendMessage(message);
    }

    /**
     * A command that the plug-in declares goes to its executor. The stand-in has no game commands,
     * so any other is only printed as run.
     */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.strip().split("\\s+");
        PluginCommand command = plugin.getCommand(words[0]);
        if (command == null) {
            out.println("[Server] " + sender.getName() + " ran /" + commandLine);
            // Returns false even though the line is printed as run. Paper returns true for a
            // command it knows, such as give.
            return false;
        }
        // Any permission plugin.yml sets on the command is not checked here. Paper refuses such a
        // sender before the executor runs.
        return command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }
}
