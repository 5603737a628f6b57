/*
 * Builds a fresh 45-slot contracts inventory each time a player opens it, so the view always
 * reflects current manager state. Each clickable item stores an action string in its persistent
 * data, and contract books also store their list index, under the two plugin keys.
 * ContractsMenuListener reads these back through actionKey and indexKey. The inventory has no
 * holder, so the listener recognises it only by comparing the view title with TITLE.
 */
package me.ralvovel.combatcontracts.gui;

import java.util.ArrayList;
import java.util.List;

import me.ralvovel.combatcontracts.CombatContracts;
import me.ralvovel.combatcontracts.managers.ContractManager;
import me.ralvovel.combatcontracts.model.ContractDefinition;
import me.ralvovel.combatcontracts.model.PlayerContract;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public final class ContractsMenu {
    /**
     * The listener matches views by equality with this component, so any change to its text,
     * colour or decoration also changes which inventories it intercepts.
     */
    public static final Component TITLE = Component.text("Combat Contracts")
            .color(TextColor.color(0xFF5A7A))
            .decoration(TextDecoration.ITALIC, false);
    /**
     * Five rows of nine slots; the border logic in fill and the slot constants assume this layout.
     */
    public static final int SIZE = 45;

    /**
     * There are only three slots, so contracts after the third in a player's list are not shown,
     * even if contracts-per-player is higher.
     */
    private static final int[] CONTRACT_SLOTS = {20, 22, 24};
    private static final int REFRESH_SLOT = 40;

    private final CombatContracts plugin;
    private final ContractManager contractManager;
    private final NamespacedKey actionKey;
    private final NamespacedKey indexKey;

    public ContractsMenu(CombatContracts plugin, ContractManager contractManager) {
        this.plugin = plugin;
        this.contractManager = contractManager;
        this.actionKey = new NamespacedKey(plugin, "contracts_action");
        this.indexKey = new NamespacedKey(plugin, "contracts_index");
    }

    public void open(Player player) {
        // A null holder leaves the title as the only way to identify this inventory.
        Inventory inventory = Bukkit.createInventory(null, SIZE, TITLE);
        fill(inventory);

        // contracts() assigns a new set when the player has none, so opening the menu can trigger
        // an assignment and its message.
        List<PlayerContract> contracts = contractManager.contracts(player);
        for (int i = 0; i < CONTRACT_SLOTS.length; i++) {
            // Placeholder books carry no action data, so clicking them does nothing in the
            // listener.
            if (i >= contracts.size()) {
                inventory.setItem(CONTRACT_SLOTS[i], emptyBook());
                continue;
            }
            PlayerContract contract = contracts.get(i);
            ContractDefinition definition = contractManager.definition(contract.id());
            // A stored contract whose id is no longer among the loaded definitions is shown as an
            // empty book.
            if (definition == null) {
                inventory.setItem(CONTRACT_SLOTS[i], emptyBook());
                continue;
            }
            // i is the contract's position in the player's list, and the listener uses it to find
            // the same contract again.
            inventory.setItem(CONTRACT_SLOTS[i], contractBook(contract, definition, i));
        }
        inventory.setItem(REFRESH_SLOT, refreshButton(player));
        player.openInventory(inventory);
    }

    public NamespacedKey actionKey() {
        return actionKey;
    }

    public NamespacedKey indexKey() {
        return indexKey;
    }

    private void fill(Inventory inventory) {
        ItemStack filler = named(Material.BLACK_STAINED_GLASS_PANE, " ");
        // Only the outer border of the inventory is filled.
        for (int slot = 0; slot < SIZE; slot++) {
            // Rows 0 and 4 (slots 0–8 and 36–44) plus columns 0 and 8 are filled. For example,
            // slot 27 (27 % 9 = 0) gets a pane but slot 20 does not.
            if (slot < 9 || slot >= 36 || slot % 9 == 0 || slot % 9 == 8) {
                inventory.setItem(slot, filler);
            }
        }
    }

    private ItemStack contractBook(PlayerContract contract, ContractDefinition definition, int index) {
        // Completed contracts appear as enchanted books; all others appear as writable books.
        Material material = contract.completed() ? Material.ENCHANTED_BOOK : Material.WRITABLE_BOOK;
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // The glint is forced on for claimed or completed contracts and off for unclaimed ones,
        // whatever the item material.
        meta.setEnchantmentGlintOverride(contract.claimed() || contract.completed());
        // Colour precedence is completed (green), then claimed (orange), then grey; status and
        // statusColor use the same order.
        meta.displayName(text(definition.name(), contract.completed() ? 0x7CFF9B : contract.claimed() ? 0xFFBD5A : 0x9B9B9B));
        List<Component> lore = new ArrayList<>();
        lore.add(text(" ", 0xFFFFFF));
        // Only {target} is replaced in the description; any other braces stay as written.
        lore.add(text(definition.description().replace("{target}", String.valueOf(definition.target())), 0xFFFFFF));
        lore.add(text(" ", 0xFFFFFF));
        lore.add(text("Progress", 0xFF5A7A).append(text("  " + contract.progress() + "/" + definition.target(), 0xFFFFFF)));
        lore.add(text("Status", 0xFF5A7A).append(text("  " + status(contract), statusColor(contract))));
        lore.add(text("Reward", 0xFF5A7A).append(text("  Hover to preview commands", 0xD6D6D6)));
        for (String command : definition.rewardCommands()) {
            // In the preview {player} is shown as "you"; the real name is substituted only when
            // ContractManager runs the reward.
            lore.add(text("  • " + command.replace("{player}", "you"), 0x8A8A8A));
        }
        lore.add(text(" ", 0xFFFFFF));
        lore.add(text(contract.claimed() ? "Click to unclaim this contract" : "Click to claim this contract", contract.claimed() ? 0xFF6B6B : 0x7CFF9B));
        meta.lore(lore);
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS);
        // The listener reads this "toggle" action and the index below to flip the claimed flag.
        meta.getPersistentDataContainer().set(actionKey, PersistentDataType.STRING, "toggle");
        meta.getPersistentDataContainer().set(indexKey, PersistentDataType.INTEGER, index);

        item.setItemMeta(meta);
        return item;
    }

    private ItemStack refreshButton(Player player) {
        ItemStack item = new ItemStack(Material.SUNFLOWER);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(text("Refresh Contracts", 0x7CFF9B));
        List<Component> lore = new ArrayList<>();
        lore.add(text(" ", 0xFFFFFF));
        lore.add(text("Click for three new contracts.", 0xFFFFFF));
        lore.add(text(" ", 0xFFFFFF));
        // The manager returns "Ready now" for admins or once the cooldown has passed, otherwise a
        // countdown.
        lore.add(text(contractManager.rerollReadyText(player), 0xFFBD5A));
        meta.lore(lore);
        // A "refresh" action without an index tells the listener to reroll.
        meta.getPersistentDataContainer().set(actionKey, PersistentDataType.STRING, "refresh");
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack emptyBook() {
        ItemStack item = new ItemStack(Material.BOOK);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(text("No Contract", 0x8A8A8A));
        meta.lore(List.of(text("Refresh to roll another option.", 0xFFFFFF)));
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack named(Material material, String name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.text(name).decoration(TextDecoration.ITALIC, false));
        item.setItemMeta(meta);
        return item;
    }

    /**
     * A completed contract reports "Complete" even if it is still marked claimed.
     */
    private String status(PlayerContract contract) {
        if (contract.completed()) {
            return "Complete";
        }
        return contract.claimed() ? "Claimed" : "Unclaimed";
    }

    private int statusColor(PlayerContract contract) {
        if (contract.completed()) {
            return 0x7CFF9B;
        }
        return contract.claimed() ? 0xFFBD5A : 0x9B9B9B;
    }

    private Component text(String value, int color) {
        return Component.text(value).color(TextColor.color(color)).decoration(TextDecoration.ITALIC, false);
    }
}
