// Stand-in for the host program's category of editor styles for one syntax kit.
package edu.cs.ai.kreator.control.config;

import jsyntaxpane.syntaxkits.KreatorSyntaxKit;

public class StyleConfigurationCategory extends ConfigurationCategory {

	private final KreatorSyntaxKit kit;

	public StyleConfigurationCategory(KreatorSyntaxKit kit) {
		super("style", "Style", "Editor style");
		this.kit = kit;
	}

	public KreatorSyntaxKit getSyntaxKit() {
		return kit;
	}
}
