package me.ralvovel.combatcontracts.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.ralvovel.combatcontracts.CombatContracts;
import me.ralvovel.combatcontracts.gui.ContractsMenu;
import me.ralvovel.combatcontracts.managers.ContractManager;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * /contracts opens the menu for a player; the reload and reset subcommands are for admins. Replies
 * go through the manager's messages, so they take the prefix and colours.
 */
public final class ContractsCommand implements CommandExecutor, TabCompleter {
    private static final String ADMIN = "combatcontracts.admin";

    private final CombatContracts plugin;
    private final ContractManager contractManager;
    private final ContractsMenu menu;

    public ContractsCommand(CombatContracts plugin, ContractManager contractManager, ContractsMenu menu) {
        this.plugin = plugin;
        this.contractManager = contractManager;
        this.menu = menu;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            // Only a player has a menu to open.
            if (sender instanceof Player player) {
                menu.open(player);
            } else {
                reply(sender, "player-only", Map.of());
            }
            return true;
        }
        // Locale.ROOT keeps the match the same under any server locale, so "RELOAD" and "Reload"
        // both work.
        String subcommand = args[0].toLowerCase(Locale.ROOT);
        // A reset without a name falls to usage here, so args[1] below always exists. This runs
        // before the permission check, so a player without the permission who types an unknown
        // word gets usage, not the no-permission reply.
        if (!subcommand.equals("reload") && !(subcommand.equals("reset") && args.length > 1)) {
            reply(sender, "usage", Map.of());
            return true;
        }
        // Both subcommands need the admin permission. The console always has it.
        if (sender instanceof Player player && !player.hasPermission(ADMIN)) {
            contractManager.sendNoPermission(player);
            return true;
        }
        if (subcommand.equals("reload")) {
            contractManager.reload();
            // The count is taken after the reload, so contracts skipped while loading are left
            // out.
            reply(sender, "reloaded", Map.of("count", String.valueOf(contractManager.contractIds().size())));
            return true;
        }
        // Only an online player can be reset, since reset messages them their new contracts.
        Player target = plugin.getServer().getPlayerExact(args[1]);
        // getPlayerExact needs the whole name; a prefix matches no one.
        if (target == null) {
            reply(sender, "player-not-found", Map.of("player", args[1]));
            return true;
        }
        contractManager.reset(target);
        // The reply uses the player's own name, so "reset alice" reports Alice.
        reply(sender, "reset", Map.of("player", target.getName()));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> options = new ArrayList<>();
        // Players without the permission have no subcommands to complete.
        if (!sender.hasPermission(ADMIN)) {
            return options;
        }
        if (args.length == 1) {
            options.addAll(List.of("reload", "reset"));
        } else if (args.length == 2 && args[0].equalsIgnoreCase("reset")) {
            // Only online players are offered, which matches what reset accepts.
            for (Player player : plugin.getServer().getOnlinePlayers()) {
                options.add(player.getName());
            }
        }
        // Only the options that start with what has been typed so far.
        String typed = args[args.length - 1].toLowerCase(Locale.ROOT);
        // An empty last argument keeps every option; with three or more arguments the list is
        // already empty.
        options.removeIf(option -> !option.toLowerCase(Locale.ROOT).startsWith(typed));
        return options;
    }

    private void reply(CommandSender sender, String key, Map<String, String> placeholders) {
        sender.sendMessage(contractManager.message(key, placeholders));
    }
}
