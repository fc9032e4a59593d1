// Stand-in for the host program's general settings: only the LaTeX environment the plug-in reads.
package edu.cs.ai.kreator.control.config;

public class Configuration {

	/**
	 * The LaTeX frame a model's formulas are put in; "%" marks where they go.
	 */
	public static final ConfigurationOption<String> LATEX_ENVIRONMENT = new ConfigurationOption<String>(
			"latexEnvironment", "LaTeX environment", "LaTeX frame of exported formulas, % marks the formulas.");

	static {
		LATEX_ENVIRONMENT.setDefaultValue("\\[ % \\]");
	}
}
