// Stand-in of the Paper API: a human in the world, such as a player.
package org.bukkit.entity;

public interface HumanEntity {
}
