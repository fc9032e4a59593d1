// Stand-in for the host program's option whose value is chosen from a list of strings.
package edu.cs.ai.kreator.control.config;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class StringSelectionConfigurationOption extends ConfigurationOption<String> {

	// a set, as a model's configuration may register its values more than once
	private final Set<String> selectableValues = new LinkedHashSet<String>();

	public StringSelectionConfigurationOption(String key, String name, String description) {
		super(key, name, description);
	}

	public void addSelectableValue(String value) {
		selectableValues.add(value);
	}

	public List<String> getSelectableValues() {
		return new ArrayList<String>(selectableValues);
	}
}
