// Stand-in for the host program's option whose value is chosen from a list of strings.
package edu.cs.ai.kreator.control.config;

public class StringSelectionConfigurationOption extends ConfigurationOption<String> {

	public StringSelectionConfigurationOption(String key, String name, String description) {
		super(key, name, description);
	}

	/** The host offers the value in its settings editor; there is no editor here. */
	public void addSelectableValue(String value) {
	}
}
