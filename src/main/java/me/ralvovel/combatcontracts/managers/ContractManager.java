/*
 * Core contract logic. reload reads settings, messages and contract definitions from the config.
 * Assignment gives each player a random subset of the definitions. handleDeath advances a killer's
 * matching claimed contracts, and on completion schedules the reward commands. Per-player
 * contracts, streaks, reroll times and last killers live in PlayerContractStorage; definitions,
 * messages and anti-farm timestamps are held only in memory here. Messages are looked up by key,
 * given the shared prefix, and rendered through MessageFormatter.
 */
package me.ralvovel.combatcontracts.managers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.ralvovel.combatcontracts.CombatContracts;
import me.ralvovel.combatcontracts.config.MessageFormatter;
import me.ralvovel.combatcontracts.model.ContractDefinition;
import me.ralvovel.combatcontracts.model.ContractType;
import me.ralvovel.combatcontracts.model.PlayerContract;
import me.ralvovel.combatcontracts.storage.PlayerContractStorage;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.ItemStack;

public final class ContractManager {
    private final CombatContracts plugin;
    private final PlayerContractStorage storage;
    /**
     * A LinkedHashMap keeps the config order of definitions; assign shuffles a copy.
     */
    private final Map<String, ContractDefinition> definitions = new LinkedHashMap<>();
    private final Map<String, String> messages = new HashMap<>();
    /**
     * Keys have the form "killerUUID:victimUUID" and values are the time in milliseconds of the
     * last counted kill. reload does not clear this map.
     */
    private final Map<String, Long> victimCooldowns = new HashMap<>();

    private int contractsPerPlayer;
    private int rerollCooldownSeconds;
    private boolean autoAssignOnJoin;
    private boolean resetProgressOnDeath;
    private boolean announceCompletions;
    private int farmSeconds;
    private int rewardDelayTicks;

    public ContractManager(CombatContracts plugin, PlayerContractStorage storage) {
        this.plugin = plugin;
        this.storage = storage;
    }

    public void reload() {
        // The config is re-read from disk and both maps are cleared, so removed contracts and
        // messages disappear.
        plugin.reloadConfig();
        definitions.clear();
        messages.clear();
        contractsPerPlayer = plugin.getConfig().getInt("settings.contracts-per-player", 3);
        rerollCooldownSeconds = plugin.getConfig().getInt("settings.reroll-cooldown-seconds", 300);
        autoAssignOnJoin = plugin.getConfig().getBoolean("settings.auto-assign-on-join", true);
        resetProgressOnDeath = plugin.getConfig().getBoolean("settings.reset-progress-on-death", false);
        announceCompletions = plugin.getConfig().getBoolean("settings.announce-completions", true);
        farmSeconds = plugin.getConfig().getInt("settings.prevent-same-victim-farming-seconds", 300);
        rewardDelayTicks = plugin.getConfig().getInt("settings.reward-delay-ticks", 5);

        ConfigurationSection messageSection = plugin.getConfig().getConfigurationSection("messages");
        if (messageSection != null) {
            for (String key : messageSection.getKeys(false)) {
                messages.put(key, messageSection.getString(key, ""));
            }
        }

        ConfigurationSection contractSection = plugin.getConfig().getConfigurationSection("contracts");
        if (contractSection != null) {
            for (String id : contractSection.getKeys(false)) {
                // A contract with an unknown type name is skipped; the others still load.
                ContractType type;
                try {
                    // A missing type defaults to KILL_PLAYERS, and the name is matched
                    // case-insensitively.
                    type = ContractType.valueOf(contractSection.getString(id + ".type", "KILL_PLAYERS").toUpperCase(Locale.ROOT));
                } catch (IllegalArgumentException exception) {
                    continue;
                }
                // The target is clamped to at least 1 (a configured 0 becomes 1), so a contract
                // cannot start out already satisfied.
                definitions.put(id, new ContractDefinition(
                        id,
                        contractSection.getString(id + ".name", id),
                        contractSection.getString(id + ".description", "Complete this contract."),
                        type,
                        Math.max(1, contractSection.getInt(id + ".target", 1)),
                        contractSection.getDouble(id + ".max-health", 8.0),
                        contractSection.getStringList(id + ".weapon-keywords"),
                        contractSection.getStringList(id + ".rewards.commands")
                ));
            }
        }
    }

    public boolean autoAssignOnJoin() {
        return autoAssignOnJoin;
    }

    public void assignIfMissing(Player player) {
        // Only an empty list triggers assignment; a player whose contracts are all completed keeps
        // them.
        if (storage.contracts(player.getUniqueId()).isEmpty()) {
            assign(player);
        }
    }

    public void assign(Player player) {
        // Takes the first contractsPerPlayer entries of a shuffled copy. With fewer definitions
        // than that, the player gets all of them; with none, the list stays empty and the next
        // contracts() call assigns again.
        List<ContractDefinition> pool = new ArrayList<>(definitions.values());
        Collections.shuffle(pool);
        List<PlayerContract> selected = new ArrayList<>();
        for (ContractDefinition definition : pool) {
            if (selected.size() >= contractsPerPlayer) {
                break;
            }
            selected.add(new PlayerContract(definition.id(), 0, false));
        }
        // Replaces the whole list, discarding the previous progress and claims.
        storage.contracts(player.getUniqueId(), selected);
        storage.save();
        send(player, "assigned", Map.of());
    }

    public boolean reroll(Player player, boolean force) {
        long now = System.currentTimeMillis();
        long last = storage.lastReroll(player.getUniqueId());
        // Example: with a 300 s cooldown and the last reroll 120 s ago, remaining is 180000 ms and
        // the message shows "3m 0s".
        long cooldownMillis = rerollCooldownSeconds * 1000L;
        long remaining = cooldownMillis - (now - last);
        if (!force && remaining > 0) {
            send(player, "reroll-cooldown", Map.of("time", formatTime(remaining)));
            return false;
        }
        // The timestamp is set before assign so that assign's save also persists it.
        storage.lastReroll(player.getUniqueId(), now);
        assign(player);
        // The player receives both the "assigned" and the "rerolled" message.
        send(player, "rerolled", Map.of());
        return true;
    }

    public List<PlayerContract> contracts(Player player) {
        assignIfMissing(player);
        return storage.contracts(player.getUniqueId());
    }

    public ContractDefinition definition(String id) {
        return definitions.get(id);
    }

    public void handleJoin(Player player) {
        if (autoAssignOnJoin) {
            assignIfMissing(player);
        }
    }

    public void handleDeath(Player victim, Player killer) {
        // The victim's streak resets on every death, including self-kills and deaths with no
        // killer.
        storage.streak(victim.getUniqueId(), 0);
        if (killer == null || killer.equals(victim)) {
            storage.save();
            return;
        }

        // The last killer is recorded before the farm check, so revenge tracking updates even when
        // the kill does not count.
        storage.lastKilledBy(victim.getUniqueId(), killer.getUniqueId());
        if (isFarmBlocked(killer.getUniqueId(), victim.getUniqueId())) {
            storage.save();
            return;
        }

        // The streak goes up before matching, so KILL_STREAK sees a count that includes this kill.
        storage.streak(killer.getUniqueId(), storage.streak(killer.getUniqueId()) + 1);
        assignIfMissing(killer);

        // Only the victim's uncompleted contracts lose progress; completed ones are kept.
        if (resetProgressOnDeath) {
            for (PlayerContract contract : storage.contracts(victim.getUniqueId())) {
                if (!contract.completed()) {
                    contract.progress(0);
                }
            }
        }

        // The weapon is whatever the killer holds in the main hand when the death is handled.
        ItemStack weapon = killer.getInventory().getItemInMainHand();
        EntityDamageEvent lastDamage = victim.getLastDamageCause();
        for (PlayerContract contract : storage.contracts(killer.getUniqueId())) {
            ContractDefinition definition = definitions.get(contract.id());
            // Only claimed, uncompleted contracts with a loaded definition whose condition matches
            // gain progress.
            if (definition == null || contract.completed() || !contract.claimed() || !matches(definition, victim, killer, weapon, lastDamage)) {
                continue;
            }
            progress(killer, contract, definition, 1);
        }
        storage.save();
    }

    private boolean matches(ContractDefinition definition, Player victim, Player killer, ItemStack weapon, EntityDamageEvent lastDamage) {
        return switch (definition.type()) {
            case KILL_PLAYERS -> true;
            case KILL_WITH_WEAPON -> matchesWeapon(definition, weapon.getType());
            case KILL_WHILE_LOW_HEALTH -> killer.getHealth() <= definition.maxHealth();
            // Matches only once the streak reaches the target, so progress for this type jumps
            // straight to completion.
            case KILL_STREAK -> storage.streak(killer.getUniqueId()) >= definition.target();
            // Matches when this victim was the last player to kill the killer.
            case REVENGE_KILL -> victim.getUniqueId().equals(storage.lastKilledBy(killer.getUniqueId()));
            case PROJECTILE_KILL -> lastDamage != null && lastDamage.getCause() == EntityDamageEvent.DamageCause.PROJECTILE;
        };
    }

    private boolean matchesWeapon(ContractDefinition definition, Material material) {
        String name = material.name();
        for (String keyword : definition.weaponKeywords()) {
            // Substring match on the material name: the keyword "sword" matches DIAMOND_SWORD.
            if (name.contains(keyword.toUpperCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    private boolean isFarmBlocked(UUID killer, UUID victim) {
        long now = System.currentTimeMillis();
        String key = killer + ":" + victim;
        long last = victimCooldowns.getOrDefault(key, 0L);
        // Example: with farmSeconds 300, a second kill of the same victim within five minutes of
        // the last counted one is blocked. The timestamp is updated only for counted kills, and
        // with 0 seconds nothing is ever blocked.
        if (now - last < farmSeconds * 1000L) {
            return true;
        }
        victimCooldowns.put(key, now);
        return false;
    }

    private void progress(Player player, PlayerContract contract, ContractDefinition definition, int amount) {
        if (definition.type() == ContractType.KILL_STREAK) {
            // Streak contracts take the larger of the current progress and the streak instead of
            // adding; for example, a target of 5 with a streak of 5 gives progress 5 and
            // completes.
            contract.progress(Math.max(contract.progress(), storage.streak(player.getUniqueId())));
        } else {
            // Other types add the amount, capped at the target.
            contract.progress(Math.min(definition.target(), contract.progress() + amount));
        }
        send(player, "progress", Map.of("name", definition.name(), "progress", String.valueOf(contract.progress()), "target", String.valueOf(definition.target())));
        if (contract.progress() >= definition.target()) {
            complete(player, contract, definition);
        }
    }

    private void complete(Player player, PlayerContract contract, ContractDefinition definition) {
        contract.completed(true);
        send(player, "completed", Map.of("name", definition.name()));
        if (announceCompletions) {
            // The broadcast message also gets the prefix, because message() adds it to every key.
            Bukkit.broadcast(message("broadcast-complete", Map.of("player", player.getName(), "name", definition.name())));
        }
        // Rewards run rewardDelayTicks later; the player's name is read when the task runs.
        Bukkit.getScheduler().runTaskLater(plugin, () -> reward(player, definition), rewardDelayTicks);
    }

    private void reward(Player player, ContractDefinition definition) {
        for (String command : definition.rewardCommands()) {
            // Each reward command runs as the console with {player} replaced by the killer's name.
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replace("{player}", player.getName()));
        }
    }

    public void reset(Player player) {
        // Clears contracts and the streak before assigning again; the last reroll time is left as
        // it is.
        storage.contracts(player.getUniqueId(), new ArrayList<>());
        storage.streak(player.getUniqueId(), 0);
        assign(player);
    }

    public Component message(String key, Map<String, String> placeholders) {
        String prefix = messages.getOrDefault("prefix", "");
        // An unknown key falls back to the key text itself, so a missing message still shows
        // something.
        String raw = messages.getOrDefault(key, key);
        return MessageFormatter.format(prefix + raw, placeholders);
    }

    public void send(Player player, String key, Map<String, String> placeholders) {
        player.sendMessage(message(key, placeholders));
    }

    public void sendNoPermission(Player player) {
        send(player, "no-permission", Map.of());
    }

    private String formatTime(long millis) {
        // The minimum is one second: 61500 ms becomes 61 s, shown as "1m 1s", and 400 ms shows as
        // "1s".
        long seconds = Math.max(1L, millis / 1000L);
        long minutes = seconds / 60L;
        long remainderSeconds = seconds % 60L;
        if (minutes <= 0L) {
            return remainderSeconds + "s";
        }
        return minutes + "m " + remainderSeconds + "s";
    }

    public void save() {
        storage.save();
    }

    public String rerollReadyText(Player player) {
        long now = System.currentTimeMillis();
        long last = storage.lastReroll(player.getUniqueId());
        long remaining = rerollCooldownSeconds * 1000L - (now - last);
        // Admins always see "Ready now", matching the force flag the listener passes to reroll.
        if (player.hasPermission("combatcontracts.admin") || remaining <= 0L) {
            return "Ready now";
        }
        return "Ready in " + formatTime(remaining);
    }

    public Set<String> contractIds() {
        // Returns a copy, so changes made by the caller do not affect the loaded definitions.
        return new HashSet<>(definitions.keySet());
    }
}
