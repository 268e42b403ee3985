// A stand-in for the Bukkit server API, not Bukkit itself: only what qTrade calls.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

public class Player implements CommandSender {
	private final String name;
	private final Inventory inventory = new Inventory();
	public World world;
	public final Set<String> permissions = new HashSet<String>();
	/**
	 * Each message the player got, colour codes kept.
	 */
	public final List<String> messages = new ArrayList<String>();

	public Player(String name, World world) {
		this.name = name;
		this.world = world;
	}

	public String getName() {
		return name;
	}

	public World getWorld() {
		return world;
	}

	/**
	 * A new Location with no coordinates each call, unlike Bukkit.
	 */
	public Location getLocation() {
		return new Location();
	}

	public Inventory getInventory() {
		return inventory;
	}

	public boolean hasPermission(String name) {
		return permissions.contains(name);
	}

	/**
	 * Keeps the message and prints it as [NAME] message, colour codes removed.
	 */
	public void sendMessage(String message) {
		messages.add(message);
		System.out.println("[" + name + "] " + message.replaceAll("\u00a7.", ""));
	}
}
