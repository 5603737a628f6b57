package me.ralvovel.combatcontracts.listeners;

import me.ralvovel.combatcontracts.managers.ContractManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Hands joins and player deaths to the contract manager, which assigns contracts and counts kills.
 */
public final class CombatListener implements Listener {
    private final ContractManager contractManager;

    public CombatListener(ContractManager contractManager) {
        this.contractManager = contractManager;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Every join is passed on; the manager decides whether to assign, so
        // settings.auto-assign-on-join is honoured there.
        contractManager.handleJoin(event.getPlayer());
    }

    /**
     * Deaths without a killer are passed on too, since a death also ends the victim's streak.
     */
    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        // The killer is null for a death that no player caused.
        Player victim = event.getEntity();
        contractManager.handleDeath(victim, victim.getKiller());
    }
}
