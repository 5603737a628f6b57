/*
 * Handles clicks in the contracts menu. Every click in a view whose title equals
 * ContractsMenu.TITLE is cancelled. The clicked item's stored action then chooses between
 * rerolling the player's contracts and flipping one contract's claimed flag. After a change the
 * menu is reopened so it shows the new state.
 */
package me.ralvovel.combatcontracts.listeners;

import java.util.List;
import java.util.Map;

import me.ralvovel.combatcontracts.gui.ContractsMenu;
import me.ralvovel.combatcontracts.managers.ContractManager;
import me.ralvovel.combatcontracts.model.PlayerContract;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public final class ContractsMenuListener implements Listener {
    private final ContractManager contractManager;
    private final ContractsMenu menu;

    public ContractsMenuListener(ContractManager contractManager, ContractsMenu menu) {
        this.contractManager = contractManager;
        this.menu = menu;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        // Title equality is the only check that identifies the menu.
        if (!event.getView().title().equals(ContractsMenu.TITLE)) {
            return;
        }

        // Cancelling comes before the item checks, so every click in this view is blocked,
        // including clicks on border panes and in the player's own inventory area.
        event.setCancelled(true);
        ItemStack item = event.getCurrentItem();
        if (item == null || !item.hasItemMeta()) {
            return;
        }
        PersistentDataContainer data = item.getItemMeta().getPersistentDataContainer();
        String action = data.get(menu.actionKey(), PersistentDataType.STRING);
        if (action == null) {
            return;
        }
        if (action.equals("refresh")) {
            // The admin permission skips the cooldown, and the menu is reopened only when a reroll
            // actually happened.
            if (contractManager.reroll(player, player.hasPermission("combatcontracts.admin"))) {
                menu.open(player);
            }
            return;
        }
        if (action.equals("toggle")) {
            Integer index = data.get(menu.indexKey(), PersistentDataType.INTEGER);
            if (index == null) {
                return;
            }
            List<PlayerContract> contracts = contractManager.contracts(player);
            // The stored index is checked again because the player's list may have changed since
            // the menu was built, for example after a reroll.
            if (index < 0 || index >= contracts.size()) {
                return;
            }
            PlayerContract contract = contracts.get(index);
            // Claiming matters because ContractManager.handleDeath advances only claimed
            // contracts.
            contract.claimed(!contract.claimed());
            // The flag is persisted immediately so a toggle survives a restart.
            contractManager.save();
            contractManager.send(player, contract.claimed() ? "claimed" : "unclaimed", Map.of());
            menu.open(player);
        }
    }
}
