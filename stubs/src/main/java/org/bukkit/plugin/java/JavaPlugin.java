// A stand-in for the Bukkit server API, not Bukkit itself: only what qTrade calls.
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {
	private String name;
	private FileConfiguration config;

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	/**
	 * Set by the server that loads the plug-in; its folder is plugins/<name>.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Defaults from the config.yml inside the plug-in, values from plugins/<name>/config.yml.
	 */
	public FileConfiguration getConfig() {
		if (config == null)
			config = new FileConfiguration(getClass().getClassLoader().getResourceAsStream("config.yml"),
					configFile());
		return config;
	}

	/**
	 * Save errors propagate here; Bukkit's saveConfig logs them instead.
	 */
	public void saveConfig() {
		configFile().getParentFile().mkdirs();
		getConfig().save(configFile());
	}

	private File configFile() {
		return new File("plugins" + File.separator + name, "config.yml");
	}
}
