// A stand-in for the Bukkit server API, not Bukkit itself: only what qTrade calls.
package org.bukkit;

/**
 * Where a player stands; the stand-in keeps no coordinates.
 */
public class Location {
}
