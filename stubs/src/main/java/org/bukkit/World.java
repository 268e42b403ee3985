// A stand-in for the Bukkit server API, not Bukkit itself: only what qTrade calls.
package org.bukkit;

/**
 * A world; the server stand-in keeps one instance per world name.
 */
public class World {
}
