/*
 * Enumerates the six kinds of contract a definition can have.
 */
package me.ralvovel.combatcontracts.model;

public enum ContractType {
    KILL_PLAYERS,
    KILL_WITH_WEAPON,
    KILL_WHILE_LOW_HEALTH,
    KILL_STREAK,
    REVENGE_KILL,
    PROJECTILE_KILL
}
