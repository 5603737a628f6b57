/*
 * Keeps each player's contracts, last reroll time, last killer and kill streak in maps keyed by
 * player UUID, mirrored to contracts-data.yml under players.<uuid>. The constructor loads
 * immediately. load replaces all memory with the file, and save rewrites the whole file from
 * memory. Callers change state through the paired getters and setters and must call save to
 * persist it.
 */
package me.ralvovel.combatcontracts.storage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.ralvovel.combatcontracts.model.PlayerContract;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class PlayerContractStorage {
    private final File file;
    private final Map<UUID, List<PlayerContract>> contracts = new HashMap<>();
    private final Map<UUID, Long> rerolls = new HashMap<>();
    private final Map<UUID, UUID> lastKilledBy = new HashMap<>();
    private final Map<UUID, Integer> streaks = new HashMap<>();

    public PlayerContractStorage(JavaPlugin plugin) {
        this.file = new File(plugin.getDataFolder(), "contracts-data.yml");
        load();
    }

    public void load() {
        // Clearing first means a missing file or players section leaves every map empty, and
        // players absent from the file are dropped on reload.
        contracts.clear();
        rerolls.clear();
        lastKilledBy.clear();
        streaks.clear();
        if (!file.exists()) {
            return;
        }
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection players = yaml.getConfigurationSection("players");
        if (players == null) {
            return;
        }
        for (String key : players.getKeys(false)) {
            // A key that is not a UUID string makes fromString throw, ending load with the maps
            // partly filled.
            UUID uuid = UUID.fromString(key);
            List<PlayerContract> list = new ArrayList<>();
            ConfigurationSection section = players.getConfigurationSection(key + ".contracts");
            if (section != null) {
                for (String id : section.getKeys(false)) {
                    // Absent values read as progress 0, completed false and claimed true.
                    list.add(new PlayerContract(
                            id,
                            section.getInt(id + ".progress"),
                            section.getBoolean(id + ".completed"),
                            section.getBoolean(id + ".claimed", true)
                    ));
                }
            }
            contracts.put(uuid, list);
            // A missing last-reroll reads as 0, as does a missing streak.
            rerolls.put(uuid, players.getLong(key + ".last-reroll"));
            String killer = players.getString(key + ".last-killed-by");
            // No entry is stored for a missing or blank killer, so lastKilledBy returns null for
            // that player.
            if (killer != null && !killer.isBlank()) {
                lastKilledBy.put(uuid, UUID.fromString(killer));
            }
            streaks.put(uuid, players.getInt(key + ".streak"));
        }
    }

    public void save() {
        // A fresh configuration means anything removed from memory also disappears from the file.
        YamlConfiguration yaml = new YamlConfiguration();
        // Only UUIDs present in the contracts map are written, so reroll, streak or killer values
        // for other UUIDs are not saved.
        for (Map.Entry<UUID, List<PlayerContract>> entry : contracts.entrySet()) {
            String base = "players." + entry.getKey();
            yaml.set(base + ".last-reroll", rerolls.getOrDefault(entry.getKey(), 0L));
            yaml.set(base + ".streak", streaks.getOrDefault(entry.getKey(), 0));
            UUID killer = lastKilledBy.get(entry.getKey());
            // The key is left out when there is no killer, which load reads back as none.
            if (killer != null) {
                yaml.set(base + ".last-killed-by", killer.toString());
            }
            for (PlayerContract contract : entry.getValue()) {
                // For example, contract k1 with progress 3 becomes
                // players.<uuid>.contracts.k1.progress: 3.
                yaml.set(base + ".contracts." + contract.id() + ".progress", contract.progress());
                yaml.set(base + ".contracts." + contract.id() + ".completed", contract.completed());
                yaml.set(base + ".contracts." + contract.id() + ".claimed", contract.claimed());
            }
        }
        try {
            yaml.save(file);
        } catch (IOException exception) {
            // The IOException is wrapped unchecked, so a failed write propagates to the caller
            // without a throws clause.
            throw new IllegalStateException("Could not save CombatContracts data", exception);
        }
    }

    public List<PlayerContract> contracts(UUID uuid) {
        // Unknown players get an empty list that is stored and returned live, so edits to it are
        // saved, and even a lookup adds the player to the save output.
        return contracts.computeIfAbsent(uuid, ignored -> new ArrayList<>());
    }

    public void contracts(UUID uuid, List<PlayerContract> playerContracts) {
        // Stores the caller's list itself, replacing any previous list.
        contracts.put(uuid, playerContracts);
    }

    public long lastReroll(UUID uuid) {
        // 0 means no reroll recorded.
        return rerolls.getOrDefault(uuid, 0L);
    }

    public void lastReroll(UUID uuid, long time) {
        rerolls.put(uuid, time);
    }

    public UUID lastKilledBy(UUID uuid) {
        return lastKilledBy.get(uuid);
    }

    public void lastKilledBy(UUID victim, UUID killer) {
        lastKilledBy.put(victim, killer);
    }

    public int streak(UUID uuid) {
        // 0 when no streak is recorded.
        return streaks.getOrDefault(uuid, 0);
    }

    public void streak(UUID uuid, int streak) {
        streaks.put(uuid, streak);
    }
}
