// Stand-in for the host program's interface of a model's configuration.
package edu.cs.ai.kreator.models;

import edu.cs.ai.kreator.control.config.ConfigurationCategory;

public interface ModelConfiguration {

	ConfigurationCategory getConfig();
}
