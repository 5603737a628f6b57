/*
 * Plugin entry point: it creates the storage and the contract manager, loads the configuration,
 * and registers the contracts command, its tab completer and two listeners. The storage is created
 * before the manager because the manager writes player data into it. On shutdown the same storage
 * object is saved.
 */
package me.ralvovel.combatcontracts;

import me.ralvovel.combatcontracts.commands.ContractsCommand;
import me.ralvovel.combatcontracts.gui.ContractsMenu;
import me.ralvovel.combatcontracts.listeners.CombatListener;
import me.ralvovel.combatcontracts.listeners.ContractsMenuListener;
import me.ralvovel.combatcontracts.managers.ContractManager;
import me.ralvovel.combatcontracts.storage.PlayerContractStorage;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class CombatContracts extends JavaPlugin {
    private ContractManager contractManager;
    private PlayerContractStorage storage;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        storage = new PlayerContractStorage(this);
        contractManager = new ContractManager(this, storage);
        // reload has to run before the menu or the listeners are used, because it fills the
        // settings, messages and definitions they read.
        contractManager.reload();

        ContractsMenu menu = new ContractsMenu(this, contractManager);
        PluginCommand command = getCommand("contracts");
        // getCommand returns null when the command is not declared in the plugin descriptor, and
        // then no executor is registered.
        if (command != null) {
            ContractsCommand commandExecutor = new ContractsCommand(this, contractManager, menu);
            command.setExecutor(commandExecutor);
            command.setTabCompleter(commandExecutor);
        }

        getServer().getPluginManager().registerEvents(new CombatListener(contractManager), this);
        getServer().getPluginManager().registerEvents(new ContractsMenuListener(contractManager, menu), this);
    }

    @Override
    public void onDisable() {
        // storage stays null if onEnable never reached its assignment, so this guard prevents a
        // NullPointerException at shutdown.
        if (storage != null) {
            storage.save();
        }
    }

    public ContractManager contractManager() {
        return contractManager;
    }
}
