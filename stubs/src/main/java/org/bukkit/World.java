// A stand-in for the Bukkit server API, not Bukkit itself: only what qTrade calls.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

/**
 * A world; the server stand-in keeps one instance per world name.
 */
public class World {
	/**
	 * Each stack dropped on the ground in this world.
	 */
	public final List<ItemStack> dropped = new ArrayList<ItemStack>();

	/**
	 * Records the stack; spawns nothing.
	 */
	public void dropItemNaturally(Location location, ItemStack item) {
		dropped.add(item);
	}
}
