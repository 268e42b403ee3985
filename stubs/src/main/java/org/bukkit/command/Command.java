// A stand-in for the Bukkit server API, not Bukkit itself: only what qTrade calls.
package org.bukkit.command;

public class Command {
	private final String name;

	public Command(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
