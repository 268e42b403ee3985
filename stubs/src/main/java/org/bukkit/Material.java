// A stand-in for the Bukkit server API, not Bukkit itself: only what qTrade calls.
package org.bukkit;

public enum Material {
	DIAMOND(264, 64), IRON_INGOT(265, 64), GOLD_INGOT(266, 64), DIAMOND_SWORD(276, 1), EGG(344, 16);

	private final int id;
	private final int maxStackSize;

	Material(int id, int maxStackSize) {
		this.id = id;
		this.maxStackSize = maxStackSize;
	}

	public int getMaxStackSize() {
		return maxStackSize;
	}

	/**
	 * The material with that numeric item id or that name in any case, else null.
	 */
	public static Material matchMaterial(String name) {
		for (Material material : values())
			if (name.equals(String.valueOf(material.id)) || name.equalsIgnoreCase(material.name()))
				return material;
		return null;
	}
}
