/*
 * Runs a Bukkit plugin for two-player item swaps that moves through a request, an offer and an
 * accept or cancel step, all handled in onCommand. The requester's item and amount are keyed by
 * the requester, the offer's by the target, and requests links each side to the other, first keyed
 * by the target and then flipped to be keyed by the requester once an offer is made. On /tyes both
 * inventories are checked again, items are removed with removeInventoryItems and swapped, and the
 * trade is written to a log file if enabled. clearTrade then drops the entries for both sides.
 */
package btym;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class qTrade extends JavaPlugin {
	/**
	 * Plugin logger for the startup message.
	 */
	Logger log = Logger.getLogger("qTrade");

	/**
	 * Path relative to the server's working directory; logEnable creates it and logTrade appends
	 * to it.
	 */
	File logfile = new File(
			"plugins" + File.separatorChar + "qTrade" + File.separatorChar
					+ "tradelogs.log");
	
	/**
	 * Links the two sides of a trade; before an offer the key is the target and the value the
	 * requester, after an offer the key is the requester. A new /trade to the same target replaces
	 * the earlier requester.
	 */
	final Map<Player, Player> requests = new HashMap<Player, Player>();
	/**
	 * Amount and material the requester gives, keyed by the requester.
	 */
	final Map<Player, Integer> tradeamount = new HashMap<Player, Integer>();
	final Map<Player, Material> tradeitem = new HashMap<Player, Material>();
	/**
	 * Amount and material the target offers back, keyed by the target.
	 */
	final Map<Player, Integer> offeramount = new HashMap<Player, Integer>();
	final Map<Player, Material> offeritem = new HashMap<Player, Material>();

	@Override
	public void onEnable() {
		// Writes default config values, such as log-trades, into the saved config so they appear
		// in the file.
		getConfig().options().copyDefaults(true);
		saveConfig();
		// Makes sure the trade log file exists before any trade is logged.
		logEnable();
		
		getConfig().getBoolean("use-economy", false);
		
		log.info("qTrade loaded - plugin by Sample Author");
	}

	@Override
	public void onDisable() {

	}

	@Override
	public boolean onCommand(CommandSender sender, Command command,
			String commandLabel, String[] args) {
		// Only /qtrade runs for a sender that is not a player, such as the console.
		if (!(sender instanceof Player) && !command.getName().equalsIgnoreCase("qtrade")) {
			sender.sendMessage(ChatColor.DARK_RED + "Only players can trade.");
			return true;
		}
		// Null only for a non-player sender, which the check above lets through only for /qtrade.
		Player player = sender instanceof Player ? (Player) sender : null;
		if (command.getName().equalsIgnoreCase("trade")) {
			if (player.hasPermission("qtrade.trade")) {
				// Arguments are target name, material and a positive whole amount; the material
				// name is resolved with Material.matchMaterial.
				if (args.length == 3 && isInteger(args[2])
						&& Integer.parseInt(args[2]) > 0
						&& Material.matchMaterial(args[1]) != null) {
					// Same as amount <= max stack size: with a maximum of 64, an amount of 64
					// passes and 65 falls to the one-stack message below.
					if (Integer.parseInt(args[2]) < Material.matchMaterial(
							args[1]).getMaxStackSize() + 1) {
						
						Material item = Material.matchMaterial(args[1]);
						Player target = Bukkit.getPlayerExact(args[0]);

						int amount = Integer.parseInt(args[2]);

						// The target must be online under that exact name, be someone else and be
						// in the same world.
						if (target == null || target == player || target.getWorld() != player.getWorld()) {
							sender.sendMessage(ChatColor.DARK_RED
									+ "You cannot trade with that player at the moment.");
							return true;
						} else {
							// Only the requester's own stock is checked here; it is checked again
							// on /tyes, since it can change meanwhile.
							if (item != null
									&& player.getInventory()
											.contains(item, amount)) {
								player.sendMessage(ChatColor.AQUA
										+ "Trade request sent!");
								target.sendMessage(ChatColor.AQUA
										+ sender.getName()
										+ ChatColor.GOLD
										+ " wishes to trade "
										+ ChatColor.AQUA
										+ args[2]
										+ ChatColor.GOLD
										+ " of item \""
										+ ChatColor.AQUA
										+ item.toString()
										+ ChatColor.GOLD
										+ "\"."
										+ ChatColor.DARK_AQUA
										+ " /offer [item ID] [amount]"
										+ ChatColor.DARK_RED
										+ " or type /tno to cancel the trade.");
								// Stored under the requester so that /tyes, run by the requester,
								// finds its side of the trade.
								tradeamount.put(player, amount);
								tradeitem.put(player, item);
								// Keyed by the target so that /offer and /tno run by the target
								// find the pending request.
								requests.put(target, player);
								return true;
							} else {
								sender.sendMessage(ChatColor.DARK_RED
										+ "You do not have enough of that item.");
								return true;
							}
						}
					} else if (Integer.parseInt(args[2]) > Material
							.matchMaterial(args[1]).getMaxStackSize()) {
						sender.sendMessage(ChatColor.DARK_RED
								+ "You may only trade one stack at a time.");
						return true;
					} // Material stack limit
				} else if (args.length == 0) {
					sender.sendMessage(ChatColor.DARK_RED + "Usage: "
							+ ChatColor.GRAY
							+ "/trade <player> <itemID> <amount>");
					return true;
				} else { // Input failed
					sender.sendMessage(ChatColor.DARK_RED + "Invalid input.");
					return true;
				}
			} else {
				sender.sendMessage(ChatColor.DARK_RED
						+ "You do not have permission to use this command.");
				return true;
			}
		}
		else if (command.getName().equalsIgnoreCase("offer")) {
			if (player.hasPermission("qtrade.trade")) {
				// Only a player who received a /trade request can offer.
				if (requests.containsKey(player)) {
					if (args.length == 2 && isInteger(args[1])
							&& Integer.parseInt(args[1]) > 0
							&& Material.matchMaterial(args[0]) != null) {
						// Same one-stack limit as for /trade.
						if (Integer.parseInt(args[1]) < Material.matchMaterial(
								args[0]).getMaxStackSize() + 1) {
							Material offer = Material.matchMaterial(args[0]);
							if (player.getInventory().contains(offer,
									Integer.parseInt(args[1]))) {
								requests.get(player).sendMessage(
										ChatColor.AQUA + sender.getName()
												+ ChatColor.GOLD
												+ " has offered "
												+ ChatColor.AQUA + args[1]
												+ ChatColor.GOLD
												+ " of item \""
												+ ChatColor.AQUA
												+ offer.toString()
												+ ChatColor.GOLD + "\"."
												+ ChatColor.DARK_AQUA
												+ " Accept? /tyes or /tno");
								// The offer is keyed by the offering player, who becomes the
								// target in /tyes.
								offeramount
										.put(player, Integer.parseInt(args[1]));
								offeritem.put(player, offer);
								// Flips the link: the requester now maps to the offerer, and the
								// offerer's entry is removed, so only the requester can accept
								// with /tyes.
								requests.put(requests.get(player), player);
								requests.remove(player);										
								sender.sendMessage(ChatColor.AQUA+"Offer sent!");
								return true;
							} else {
								sender.sendMessage(ChatColor.DARK_RED
										+ "You don't have enough of this item.");
								return true;
							}
						} else if (Integer.parseInt(args[1]) > Material
								.matchMaterial(args[0]).getMaxStackSize()) {
							sender.sendMessage(ChatColor.DARK_RED
									+ "You may only trade one stack at a time.");
							return true;
						} // Material stack limit
					} else { // Input failed
						sender.sendMessage(ChatColor.DARK_RED
								+ "Invalid input.");
						return true;
					}
				} else { // No trade offers
					sender.sendMessage(ChatColor.DARK_RED
							+ "You have no pending trade requests.");
					return true;
				}
			} else { // Permission
				sender.sendMessage(ChatColor.DARK_RED
						+ "You do not have permission to use this command.");
				return true;
			}
		}
		else if (command.getName().equalsIgnoreCase("tyes")) {
			if (player.hasPermission("qtrade.trade")) {
				// Only a requester who has been sent an offer can accept.
				if (requests.containsKey(player) && tradeitem.containsKey(player)
						&& offeritem.containsKey(requests.get(player))) {
					Player target = requests.get(player);
					// Worlds are checked again because either player may have moved since the
					// request.
					if(target.getWorld() == player.getWorld()){
						// Both sides must still hold their full amounts, since inventories can
						// change between request, offer and accept.
						if (player.getInventory().contains(
								tradeitem.get(player),
								tradeamount.get(player))
								&& target
										.getInventory()
										.contains(
												offeritem.get(target),
												offeramount.get(target))) {
							
							// Items are removed from both sides before anything is added, so freed
							// slots can take the incoming stack.
							removeInventoryItems(player.getInventory(),tradeitem.get(player),tradeamount.get(player));
							removeInventoryItems(target.getInventory(),offeritem.get(target),offeramount.get(target));

							// Any part of the added stack that does not fit in the inventory is
							// dropped at the player's feet.
							for (ItemStack left : player.getInventory().addItem(
									new ItemStack(offeritem.get(target),
											offeramount.get(target))).values())
								player.getWorld().dropItemNaturally(player.getLocation(), left);

							for (ItemStack left : target.getInventory().addItem(
									new ItemStack(tradeitem.get(player),
											tradeamount.get(player))).values())
								target.getWorld().dropItemNaturally(target.getLocation(), left);

							// Must run before clearTrade, since logTrade reads the amounts and
							// items from the maps that clearTrade removes.
							logTrade(player, target);
							clearTrade(player, target);
							
							sender.sendMessage(ChatColor.AQUA
									+ "Trade successfully completed!");
							target.sendMessage(ChatColor.AQUA
									+ "Trade successfully completed!");
						} else {
							// A failed accept still clears the trade, so it has to be requested
							// again from the start.
							clearTrade(player, target);
							sender.sendMessage(ChatColor.DARK_RED
									+ "Items missing, trade cancelled.");
							target.sendMessage(ChatColor.DARK_RED
									+ "Items missing, trade cancelled.");
						}
					}
					else{
						clearTrade(player, target);
						sender.sendMessage(ChatColor.DARK_RED
								+ "You must be in the same world. Trade cancelled.");
						target.sendMessage(ChatColor.DARK_RED
								+ "You must be in the same world. Trade cancelled.");
					}
				} else { // No trade offers
					sender.sendMessage(ChatColor.DARK_RED
							+ "You have no pending offers.");
				}
			} else { // Permission
				sender.sendMessage(ChatColor.DARK_RED
						+ "You do not have permission to use this command.");
			}
			return true;
		}
		else if (command.getName().equalsIgnoreCase("tno")) {
			if (player.hasPermission("qtrade.trade")) {
				// True for a target with a pending request or for a requester who has an offer, so
				// either side can cancel at the stage they are in.
				if (requests.containsKey(player)) {
					Player target = requests.get(player);
					clearTrade(player,target);
					target.sendMessage(ChatColor.DARK_RED
							+ "The trade has been cancelled.");
					sender.sendMessage(ChatColor.AQUA
							+ "Trade successfully cancelled!");
				} else { // No trade offers
					sender.sendMessage(ChatColor.DARK_RED
							+ "You have no pending offers.");
				}
			} else { // Permission
				sender.sendMessage(ChatColor.DARK_RED
						+ "You do not have permission to use this command.");
			}
			return true;
		}
		else if (command.getName().equalsIgnoreCase("qtrade")) {
			sender.sendMessage(ChatColor.AQUA + "qTrade " + ChatColor.WHITE
					+ " is created and developed by " + ChatColor.AQUA
					+ "Sample Author (sample-dev)");
			return true;
		}
		
		// Not reached: each branch above returns
		if (command.getName().equalsIgnoreCase("trade") 
				|| command.getName().equalsIgnoreCase("offer")
				|| command.getName().equalsIgnoreCase("tyes")
				|| command.getName().equalsIgnoreCase("tno")) {
		sender.sendMessage(ChatColor.DARK_RED
				+ "An error occurred. Please make sure that the items "
				+ "you're trading are all in one stack.");
		}
		return true;
	}

	/**
	 * Convenience form that takes the material and amount from the given stack.
	 */
	public static void removeInventoryItems(Inventory inv, ItemStack item)
	{
	    removeInventoryItems(inv, item.getType(), item.getAmount());
	}
	
	/**
	 * Takes amount items of type from the inventory, slot by slot from the first slot. Example:
	 * slots holding 10 and 5 with amount 12: the first gives newamount -2, is cleared and amount
	 * becomes 2; the second gives 3 left and the loop stops. If the inventory holds less than
	 * amount, whatever exists is removed and the loop ends with the rest not taken; the callers
	 * check contains first.
	 */
	public static void removeInventoryItems(Inventory inv, Material type, int amount)
	{
	    ItemStack[] contents = inv.getContents();
	    for (int slot = 0; slot < contents.length; slot++)
	    {
	        ItemStack is = contents[slot];
	        if (is != null && is.getType() == type)
	        {
	            // A positive result means this slot covers what is still needed.
	            int newamount = is.getAmount() - amount;
	            if (newamount > 0)
	            {
	                is.setAmount(newamount);
	                break;
	            }
	            else
	            {
	                // Only this slot: remove(is) would also empty other stacks of the same size.
	                inv.clear(slot);
	                // Carries the shortfall on to the next matching slot; zero means this slot
	                // held exactly what was needed.
	                amount = -newamount;
	                if (amount == 0) break;
	            }
	        }
	    }
	}
	
	/**
	 * Appends one line per direction of the trade, only when log-trades is true in the config
	 * (false if unset). player1 is the requester and player2 the one who made the offer.
	 */
	public void logTrade(Player player1, Player player2) {
		if (getConfig().getBoolean("log-trades", false)) {
	
			// Each line starts with a bracketed timestamp in the server's default time zone.
			SimpleDateFormat dateFormat = new SimpleDateFormat("[MM/dd/yyyy HH:mm:ss]");
			Calendar cal = Calendar.getInstance();
			String datetime = dateFormat.format(cal.getTime());
			String logfileLine = datetime + "Player " + player1.getName() + " traded "
					+ tradeamount.get(player1) + " of item "
					+ tradeitem.get(player1).name() + " to player " + player2.getName();
			String logfileLine2 = datetime + "Player " + player2.getName() + " trade "
					+ offeramount.get(player2) + " of item "
					+ offeritem.get(player2).name() + " to player " + player1.getName();
			try {
				// Opened in append mode so earlier trades stay in the file.
				BufferedWriter out = new BufferedWriter(new FileWriter(logfile,
						true));
			out.write(logfileLine);
			out.newLine();
			out.write(logfileLine2);
			out.newLine();
			
			out.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Reports whether the string parses as an int: "12" and "-3" give true, while "1.5", "" and a
	 * value past the int range give false.
	 */
	public boolean isInteger(String string) {
		try {
			Integer.parseInt(string);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Creates an empty log file if none exists; failures are only printed.
	 */
	public void logEnable() { // Checks for log and creates if needed
		if (!logfile.exists())
			try {
				logfile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

	/**
	 * Removes the requests entry keyed by player1, player1's requested item and amount, and
	 * player2's offer. After an accepted offer player1 is the requester, so all of that trade's
	 * entries go; which entries exist to be removed depends on which side calls it and at what
	 * stage.
	 */
	public void clearTrade(Player player1, Player player2) {
		requests.remove(player1);
		tradeitem.remove(player1);
		tradeamount.remove(player1);
		offeritem.remove(player2);
		offeramount.remove(player2);	
	}
}
