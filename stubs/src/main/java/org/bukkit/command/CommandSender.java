// A stand-in for the Bukkit server API, not Bukkit itself: only what qTrade calls.
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);

	String getName();

	boolean hasPermission(String name);
}
