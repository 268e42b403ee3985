/*
 * Drives the trade plug-in through console lines as two players would type them, then checks each
 * player's last message, item counts and the trade log. Before each test the config and log files
 * are deleted and a new server is built, so every test starts from the plug-in's defaults with
 * alice holding 10 diamonds and bob 16 eggs. The `type` helper clears both message lists first, so
 * `assertTold` inspects only the reply to that line.
 */
package btym;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import server.Server;

/**
 * Runs qTrade as the server stand-in loads it, in target/ (surefire's working directory).
 */
class qTradeTest {
	/**
	 * Both paths are relative to the working directory, the same folder the plug-in writes under
	 * its own name.
	 */
	final Path config = Path.of("plugins", "qTrade", "config.yml");
	final Path log = Path.of("plugins", "qTrade", "tradelogs.log");
	Server server;
	Player alice, bob;

	@BeforeEach
	void start() throws Exception {
		// Deleting before enabling means the saved config holds only what enabling writes, which
		// the first test compares byte for byte.
		Files.deleteIfExists(config);
		Files.deleteIfExists(log);
		enable();
	}

	/** Enables qTrade; alice holds 10 diamonds and bob 16 eggs. */
	void enable() throws Exception {
		// A new Server empties the player map and enables a fresh plug-in, so calling this again
		// re-reads whatever config is then on disk.
		server = new Server();
		// "264" matches DIAMOND by numeric id and "egg" matches EGG by name; each amount fits one
		// stack, landing in slot 0.
		for (String line : new String[] { "join alice", "join bob", "give alice 264 10", "give bob egg 16" })
			server.console(line);
		alice = Bukkit.getPlayerExact("alice");
		bob = Bukkit.getPlayerExact("bob");
	}

	/** Types a console line; each player's messages then hold only the answers to it. */
	void type(String line) {
		alice.messages.clear();
		bob.messages.clear();
		server.console(line);
	}

	static void assertTold(Player player, String text) {
		// Throws IndexOutOfBoundsException if the player got no message since the last `type`.
		String last = player.messages.get(player.messages.size() - 1);
		assertTrue(last.contains(text), player.getName() + " was told " + last);
	}

	/**
	 * Sums amounts over all 36 slots, skipping empty (null) ones.
	 */
	static int count(Player player, Material type) {
		int count = 0;
		for (ItemStack stack : player.getInventory().getContents())
			if (stack != null && stack.getType() == type)
				count += stack.getAmount();
		return count;
	}

	void assertItems(int aliceDiamonds, int aliceEggs, int bobDiamonds, int bobEggs) {
		// Comparing as one list reports all four counts together when a check fails.
		assertEquals(List.of(aliceDiamonds, aliceEggs, bobDiamonds, bobEggs), List.of(count(alice, Material.DIAMOND),
				count(alice, Material.EGG), count(bob, Material.DIAMOND), count(bob, Material.EGG)));
	}

	@Test
	void enablingWritesConfigAndCreatesLog() throws Exception {
		assertEquals("log-trades: true\nuse-economy: false\n", Files.readString(config));
		assertTrue(Files.exists(log));
	}

	@Test
	void tradeOfferAndAcceptSwapItemsAndLogBothLines() throws Exception {
		type("alice /trade bob 264 5");
		// Bob has only a request, not an offer, so accepting here is refused; after his offer only
		// alice can accept.
		type("bob /tyes");
		assertTold(bob, "You have no pending offers.");
		type("bob /offer egg 8");
		type("bob /tyes");
		assertTold(bob, "You have no pending offers.");
		type("alice /tyes");
		assertTold(alice, "Trade successfully completed!");
		assertTold(bob, "Trade successfully completed!");
		// 10 diamonds minus 5 leaves 5 each side; 16 eggs minus 8 leaves 8 each side.
		assertItems(5, 8, 5, 8);
		List<String> lines = Files.readAllLines(log);
		assertEquals(2, lines.size());
		assertTrue(lines.get(0).endsWith("]Player alice traded 5 of item DIAMOND to player bob"));
		assertTrue(lines.get(1).endsWith("]Player bob trade 8 of item EGG to player alice"));
	}

	@Test
	void tnoCancelsTheTrade() {
		type("alice /trade bob 264 5");
		type("bob /offer egg 8");
		type("alice /tno");
		assertTold(alice, "Trade successfully cancelled!");
		assertTold(bob, "The trade has been cancelled.");
		type("alice /tyes");
		assertTold(alice, "You have no pending offers.");
		assertItems(10, 0, 0, 16);
	}

	@Test
	void qtradeShowsTheCredits() {
		type("alice /qtrade");
		assertTold(alice, "is created and developed by");
	}

	@Test
	void removeInventoryItemsTakesAcrossStacks() {
		// The live slot array, so writing to it edits the inventory directly; slot 0 holds the
		// diamonds.
		ItemStack[] slots = alice.getInventory().getContents();
		slots[1] = new ItemStack(Material.IRON_INGOT, 10);
		slots[2] = new ItemStack(Material.IRON_INGOT, 20);
		// Taking 15 from stacks of 10 and 20 empties and nulls the first, leaving 15 in the
		// second.
		qTrade.removeInventoryItems(alice.getInventory(), new ItemStack(Material.IRON_INGOT, 15));
		assertEquals(null, slots[1]);
		assertEquals(15, slots[2].getAmount());
		slots[3] = new ItemStack(Material.GOLD_INGOT, 5);
		slots[4] = new ItemStack(Material.GOLD_INGOT, 5);
		qTrade.removeInventoryItems(alice.getInventory(), Material.GOLD_INGOT, 5);
		assertEquals(5, count(alice, Material.GOLD_INGOT));
	}

	@Test
	void acceptDropsWhatDoesNotFit() {
		ItemStack[] slots = alice.getInventory().getContents();
		// Every slot but 0 is full of iron, so after 5 diamonds leave slot 0 there is no egg stack
		// or empty slot and all 8 eggs go to alice's world.
		for (int i = 1; i < slots.length; i++)
			slots[i] = new ItemStack(Material.IRON_INGOT, 64);
		type("alice /trade bob 264 5");
		type("bob /offer egg 8");
		type("alice /tyes");
		assertItems(5, 0, 5, 8);
		assertEquals(8, alice.getWorld().dropped.get(0).getAmount());
	}

	@Test
	void badRequestsAreRefused() {
		// Each pair is the request and a piece of the expected reply: 65 exceeds the diamond stack
		// size of 64, 11 exceeds the 10 held.
		String[][] cases = { { "/trade", "Usage: " }, { "/trade bob 264 five", "Invalid input." },
				{ "/trade bob stone 5", "Invalid input." }, { "/trade bob 264 65", "only trade one stack" },
				{ "/trade bob 264 11", "not have enough of that item" }, { "/trade alice 264 5", "cannot trade with that player" },
				{ "/trade carol 264 5", "cannot trade with that player" } };
		for (String[] request : cases) {
			type("alice " + request[0]);
			assertTold(alice, request[1]);
		}
		// Once bob is in another world the request is refused, so bob has nothing to answer with
		// an offer.
		type("tp bob nether");
		type("alice /trade bob 264 5");
		assertTold(alice, "cannot trade with that player");
		type("bob /offer egg 1");
		assertTold(bob, "You have no pending trade requests.");
		assertItems(10, 0, 0, 16);
	}

	@Test
	void badOffersAreRefused() {
		type("alice /trade bob 264 5");
		// 17 exceeds the egg stack size of 16; 276 is DIAMOND_SWORD, which bob does not hold.
		String[][] cases = { { "/offer egg", "Invalid input." }, { "/offer egg 17", "only trade one stack" },
				{ "/offer 276 1", "don't have enough of this item" } };
		for (String[] offer : cases) {
			type("bob " + offer[0]);
			assertTold(bob, offer[1]);
		}
		type("alice /tyes");
		assertTold(alice, "You have no pending offers.");
		assertItems(10, 0, 0, 16);
	}

	@Test
	void withoutPermissionNothingRuns() {
		// Joining granted the permissions plugin.yml marks as default; clearing removes them all.
		alice.permissions.clear();
		for (String command : new String[] { "/trade bob 264 5", "/offer egg 1", "/tyes", "/tno" }) {
			type("alice " + command);
			assertTold(alice, "You do not have permission to use this command.");
		}
		assertItems(10, 0, 0, 16);
	}

	@Test
	void acceptCancelsWhenItemsWentMissing() {
		type("alice /trade bob 264 5");
		type("bob /offer egg 8");
		// Leaves bob 6 eggs, fewer than the 8 offered, so the accept finds them missing and moves
		// nothing.
		qTrade.removeInventoryItems(bob.getInventory(), Material.EGG, 10);
		type("alice /tyes");
		assertTold(alice, "Items missing, trade cancelled.");
		assertTold(bob, "Items missing, trade cancelled.");
		assertItems(10, 0, 0, 6);
	}

	@Test
	void acceptCancelsWhenAPlayerChangedWorld() {
		type("alice /trade bob 264 5");
		type("bob /offer egg 8");
		// The world changes after the offer, so only the check made on accept can catch it.
		type("tp bob nether");
		type("alice /tyes");
		assertTold(alice, "You must be in the same world. Trade cancelled.");
		assertTold(bob, "You must be in the same world. Trade cancelled.");
		assertItems(10, 0, 0, 16);
	}

	@Test
	void logTradesFalseLogsNothing() throws Exception {
		// Written before re-enabling so the new plug-in reads false; the log left by the first
		// enable stays empty.
		Files.writeString(config, "log-trades: false\n");
		enable();
		type("alice /trade bob 264 5");
		type("bob /offer egg 8");
		type("alice /tyes");
		assertTold(alice, "Trade successfully completed!");
		assertEquals(0, Files.size(log));
	}
}
