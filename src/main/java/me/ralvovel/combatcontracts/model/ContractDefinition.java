/*
 * Record bundling one contract's settings: id, texts, type, numeric target, maxHealth, weapon
 * keywords and reward commands.
 */
package me.ralvovel.combatcontracts.model;

import java.util.List;

public record ContractDefinition(
        String id,
        String name,
        String description,
        ContractType type,
        int target,
        double maxHealth,
        List<String> weaponKeywords,
        List<String> rewardCommands
) {
}
