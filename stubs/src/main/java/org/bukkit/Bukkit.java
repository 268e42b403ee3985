// A stand-in for the Bukkit server API, not Bukkit itself: only what qTrade calls.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;

public final class Bukkit {
	/**
	 * The online players by name; the server stand-in adds each player who joins.
	 */
	public static final Map<String, Player> players = new HashMap<String, Player>();

	/**
	 * Case-sensitive here, unlike Bukkit.
	 */
	public static Player getPlayerExact(String name) {
		return players.get(name);
	}
}
