// A stand-in for the Bukkit server, not a server: it loads the plug-in that plugin.yml names, lets
// players join, and hands their typed commands to it; main() reads the same lines from a console.
package server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final Map<String, Object> description;
	private final Map<String, World> worlds = new HashMap<String, World>();
	public final JavaPlugin plugin;

	/**
	 * Reads plugin.yml from the classpath, creates the class that main names and enables it.
	 */
	public Server() throws Exception {
		Bukkit.players.clear();
		description = new Yaml().load(Server.class.getClassLoader().getResourceAsStream("plugin.yml"));
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor()
				.newInstance();
		plugin.setName((String) description.get("name"));
		plugin.onEnable();
	}

	/**
	 * One console line: join NAME [WORLD], give NAME ITEM AMOUNT, tp NAME WORLD, inv NAME, or
	 * NAME /COMMAND ARGS...
	 */
	@SuppressWarnings("unchecked")
	public void console(String line) {
		String[] words = line.trim().split("\\s+");
		if (words[0].equals("join")) {
			Player player = new Player(words[1], world(words.length > 2 ? words[2] : "world"));
			Bukkit.players.put(words[1], player);
			Map<String, Map<String, Object>> permissions = (Map<String, Map<String, Object>>) description
					.get("permissions");
			// Grants only permissions whose default is true; Bukkit also honours op and not-op
			// defaults.
			for (Map.Entry<String, Map<String, Object>> permission : permissions.entrySet())
				if (Boolean.TRUE.equals(permission.getValue().get("default")))
					player.permissions.add(permission.getKey());
		} else if (words[0].equals("give")) {
			Bukkit.getPlayerExact(words[1]).getInventory()
					.addItem(new ItemStack(Material.matchMaterial(words[2]), Integer.parseInt(words[3])));
		} else if (words[0].equals("tp")) {
			Bukkit.getPlayerExact(words[1]).world = world(words[2]);
		} else if (words[0].equals("inv")) {
			String stacks = "";
			for (ItemStack stack : Bukkit.getPlayerExact(words[1]).getInventory().getContents())
				if (stack != null)
					stacks += " " + stack.getType() + " x" + stack.getAmount();
			System.out.println(words[1] + ":" + stacks);
		} else if (words.length > 1 && words[1].startsWith("/")) {
			Player player = Bukkit.getPlayerExact(words[0]);
			String name = words[1].substring(1);
			if (!((Map<String, Object>) description.get("commands")).containsKey(name)) {
				player.sendMessage("Unknown command");
				return;
			}
			try {
				// The result is ignored; Bukkit sends the command's usage when onCommand returns
				// false.
				plugin.onCommand(player, new Command(name), name, Arrays.copyOfRange(words, 2, words.length));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			System.out.println("Unknown console line: " + line);
		}
	}

	private World world(String name) {
		return worlds.computeIfAbsent(name, key -> new World());
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;)
			if (!line.isBlank())
				server.console(line);
		server.plugin.onDisable();
	}
}
