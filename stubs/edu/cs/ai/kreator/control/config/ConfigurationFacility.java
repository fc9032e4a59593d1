// Stand-in for the host program's settings store: values set by the user, else the options' defaults.
package edu.cs.ai.kreator.control.config;

import java.util.HashMap;
import java.util.Map;

public class ConfigurationFacility {

	private static final Map<ConfigurationOption<?>, Object> VALUES = new HashMap<ConfigurationOption<?>, Object>();

	@SuppressWarnings("unchecked")
	public static <T> T getProperty(ConfigurationOption<T> option) {
		return VALUES.containsKey(option) ? (T) VALUES.get(option) : option.getDefaultValue();
	}

	/**
	 * Sets the user's value; null restores the default.
	 */
	public static <T> void setProperty(ConfigurationOption<T> option, T value) {
		if (value == null) {
			VALUES.remove(option);
		} else {
			VALUES.put(option, option.resolve(value));
		}
	}
}
