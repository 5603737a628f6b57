// Stand-in of the Paper API: a chest inventory with its title.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

public final class Inventory {
    final Component title;
    private final ItemStack[] items;

    public Inventory(int size, Component title) {
        this.title = title;
        this.items = new ItemStack[size];
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }
}
