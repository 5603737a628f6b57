// Stand-in of the Paper API: an inventory as a player has it open.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

public final class InventoryView {
    private final Inventory top;

    public InventoryView(Inventory top) {
        this.top = top;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public Component title() {
        return top.title;
    }
}
