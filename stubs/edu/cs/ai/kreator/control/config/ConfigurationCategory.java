// Stand-in for the host program's configuration category: a group of options and subcategories.
package edu.cs.ai.kreator.control.config;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationCategory {

	private final List<ConfigurationOption<?>> options = new ArrayList<ConfigurationOption<?>>();
	private final List<ConfigurationCategory> categories = new ArrayList<ConfigurationCategory>();

	public ConfigurationCategory(String key, String name, String description) {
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
}
