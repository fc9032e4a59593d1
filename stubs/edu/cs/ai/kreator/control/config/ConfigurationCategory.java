// Stand-in for the host program's configuration category: a named group of options and subcategories.
package edu.cs.ai.kreator.control.config;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationCategory {

	private final String key;
	private final String name;
	private final String description;
	private final List<ConfigurationOption<?>> options = new ArrayList<ConfigurationOption<?>>();
	private final List<ConfigurationCategory> categories = new ArrayList<ConfigurationCategory>();

	public ConfigurationCategory(String key, String name, String description) {
		this.key = key;
		this.name = name;
		this.description = description;
	}

	public void add(ConfigurationOption<?> option) {
		options.add(option);
	}

	public void add(ConfigurationCategory category) {
		categories.add(category);
	}

	public List<ConfigurationOption<?>> getOptions() {
		return options;
	}

	@Override
	public String toString() {
		return name + " (" + key + "): " + description;
	}
}
