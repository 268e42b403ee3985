// A stand-in for the Bukkit server API, not Bukkit itself: only what qTrade calls.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

/**
 * A player's 36 slots; an empty slot is null.
 */
public class Inventory {
	private final ItemStack[] slots = new ItemStack[36];

	/**
	 * The slots themselves, so a change to a stack or a slot changes the inventory.
	 */
	public ItemStack[] getContents() {
		return slots;
	}

	/**
	 * True when the stacks of that type hold at least that many in all.
	 */
	public boolean contains(Material type, int amount) {
		for (ItemStack stack : slots)
			if (stack != null && stack.getType() == type)
				amount -= stack.getAmount();
		return amount <= 0;
	}

	public void clear(int index) {
		slots[index] = null;
	}

	/**
	 * Fills stacks of the same type up to the max stack size, then empty slots; returns what did
	 * not fit, keyed by its index in items.
	 */
	public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
		HashMap<Integer, ItemStack> left = new HashMap<Integer, ItemStack>();
		for (int n = 0; n < items.length; n++) {
			ItemStack item = items[n];
			int amount = item.getAmount();
			for (int i = 0; i < slots.length && amount > 0; i++)
				if (slots[i] != null && slots[i].getType() == item.getType())
					amount = fill(slots[i], amount);
			for (int i = 0; i < slots.length && amount > 0; i++)
				if (slots[i] == null)
					amount = fill(slots[i] = new ItemStack(item.getType(), 0), amount);
			if (amount > 0)
				left.put(n, new ItemStack(item.getType(), amount));
		}
		return left;
	}

	private static int fill(ItemStack stack, int amount) {
		int moved = Math.min(amount, stack.getType().getMaxStackSize() - stack.getAmount());
		stack.setAmount(stack.getAmount() + moved);
		return amount - moved;
	}
}
