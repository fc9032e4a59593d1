// Stand-in for the host program's selection option whose values may also be given by aliases.
package edu.cs.ai.kreator.control.config;

import java.util.HashMap;
import java.util.Map;

public class AliasStringSelectionConfigurationOption extends StringSelectionConfigurationOption {

	// alias -> selectable value
	private final Map<String, String> aliases = new HashMap<String, String>();

	public AliasStringSelectionConfigurationOption(String key, String name, String description) {
		super(key, name, description);
	}

	public void addAlias(String value, String alias) {
		aliases.put(alias, value);
	}

	public void addAlias(String value, int alias) {
		addAlias(value, String.valueOf(alias));
	}

	/**
	 * The written value stands for the value in the settings file, so it is read back as an alias.
	 */
	public void setWriteValue(String value, String writeValue) {
		addAlias(value, writeValue);
	}

	@Override
	protected String resolve(String value) {
		return aliases.containsKey(value) ? aliases.get(value) : value;
	}
}
