// Stand-in for the host program's configuration option: a keyed setting with a default value.
package edu.cs.ai.kreator.control.config;

public class ConfigurationOption<T> {

	private final String key;
	private T defaultValue;

	public ConfigurationOption(String key, String name, String description) {
		this.key = key;
	}

	public void setDefaultValue(T defaultValue) {
		this.defaultValue = defaultValue;
	}

	public T getDefaultValue() {
		return defaultValue;
	}

	/**
	 * @return the value stored for the given input; options with aliases map them to their names.
	 */
	protected T resolve(T value) {
		return value;
	}

	public String getKey() {
		return key;
	}
}
