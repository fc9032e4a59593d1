// Stand-in for the host program's category of editor styles for one syntax kit; there is no editor here.
package edu.cs.ai.kreator.control.config;

import jsyntaxpane.syntaxkits.KreatorSyntaxKit;

public class StyleConfigurationCategory extends ConfigurationCategory {

	public StyleConfigurationCategory(KreatorSyntaxKit kit) {
		super("style", "Style", "Editor style");
	}
}
