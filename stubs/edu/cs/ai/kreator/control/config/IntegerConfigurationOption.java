// Stand-in for the host program's integer configuration option.
package edu.cs.ai.kreator.control.config;

public class IntegerConfigurationOption extends ConfigurationOption<Integer> {

	public IntegerConfigurationOption(String key, String name, String description) {
		super(key, name, description);
	}
}
