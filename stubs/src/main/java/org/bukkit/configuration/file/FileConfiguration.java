// A stand-in for the Bukkit server API, not Bukkit itself: only what qTrade calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Top-level YAML keys: the values read from the saved file over the plug-in's defaults.
 */
public class FileConfiguration {
	private final Map<String, Object> defaults;
	private final Map<String, Object> values;
	private boolean copyDefaults;

	public FileConfiguration(InputStream defaults, File file) {
		this.defaults = read(defaults);
		try (InputStream in = file.exists() ? new FileInputStream(file) : null) {
			values = read(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static Map<String, Object> read(InputStream in) {
		Map<String, Object> map = in == null ? null : new Yaml().load(in);
		return map == null ? new LinkedHashMap<String, Object>() : map;
	}

	/**
	 * The value, else the default, else def.
	 */
	public boolean getBoolean(String path, boolean def) {
		for (Object value : new Object[] { values.get(path), defaults.get(path) })
			if (value instanceof Boolean)
				return (Boolean) value;
		return def;
	}

	/**
	 * The options are kept on the configuration itself.
	 */
	public FileConfiguration options() {
		return this;
	}

	public FileConfiguration copyDefaults(boolean copyDefaults) {
		this.copyDefaults = copyDefaults;
		return this;
	}

	/**
	 * Writes the values, over the defaults when copyDefaults is true.
	 */
	public void save(File file) {
		Map<String, Object> saved = new LinkedHashMap<String, Object>();
		if (copyDefaults)
			saved.putAll(defaults);
		saved.putAll(values);
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer out = new FileWriter(file)) {
			new Yaml(options).dump(saved, out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
