/*
 * Builds the relational maximum entropy settings category. Three shared static options get their
 * choices, aliases and defaults filled in, then are grouped with a syntax-style category for RME
 * text. RmeKnowledgeBase.query reads the grounding operator back as a name and turns it into an
 * operator code with operatorNameToInt. The reasoner choice is kept as a plain string. The
 * constant limit sets how many constants generateData creates per sort.
 */
package edu.cs.ai.kreator.models.rme;

import edu.cs.ai.kreator.control.config.AliasStringSelectionConfigurationOption;
import edu.cs.ai.kreator.control.config.ConfigurationCategory;
import edu.cs.ai.kreator.control.config.IntegerConfigurationOption;
import edu.cs.ai.kreator.control.config.StringSelectionConfigurationOption;
import edu.cs.ai.kreator.control.config.StyleConfigurationCategory;
import edu.cs.ai.kreator.models.ModelConfiguration;

import jsyntaxpane.syntaxkits.RmeSyntaxKit;

public class RmeConfiguration implements ModelConfiguration {

	/**
	 * The grounding operator used for determining the ground knowledge base for
	 * reasoning
	 */
	public static final AliasStringSelectionConfigurationOption RME__GROUNDING_OPERATOR = new AliasStringSelectionConfigurationOption(
			"gop", "Grounding Operator",
			"The grounding operator used when determing the ground knowledge base for reasoning.");

	/**
	 * The default maximum entropy reasoner for RME
	 */
	public static final StringSelectionConfigurationOption RME__MAXENT_REASONER = new StringSelectionConfigurationOption("maxEntReasoner", "Maximum Entropy Reasoner",
	"Default maximum entropy reasoner.");
	
	/**
	 * Maximum number of generated constants
	 */
	public static final IntegerConfigurationOption RME__MAX_CONSTANTS = new IntegerConfigurationOption("maxConstants", "Maximum number of generated constants",
	"The maximum number of constants generated when generating a data set.");
	
	@Override
	public ConfigurationCategory getConfig() {
		// A fresh category is made on each call, but the options added to it are static fields, so
		// every call configures and adds the same option objects.
		ConfigurationCategory rmeConfig = new ConfigurationCategory("rme",
				"Relational Maximum Entropy",
				"Relational Maximum Entropy Configuration");

		// Each grounding operator is registered in the same four steps. Its display name becomes
		// selectable, both its integer code and its short alias are added as aliases of that name,
		// and the short alias is set as the value written for it.
		RME__GROUNDING_OPERATOR
				.addSelectableValue(AbstractGroundingOperator.OPERATOR_NAMES[AbstractGroundingOperator.NAIVE]);
		RME__GROUNDING_OPERATOR.addAlias(
				AbstractGroundingOperator.OPERATOR_NAMES[AbstractGroundingOperator.NAIVE],
				AbstractGroundingOperator.NAIVE);
		RME__GROUNDING_OPERATOR.addAlias(
				AbstractGroundingOperator.OPERATOR_NAMES[AbstractGroundingOperator.NAIVE],
				AbstractGroundingOperator.OPERATOR_ALIAS[AbstractGroundingOperator.NAIVE]);
		RME__GROUNDING_OPERATOR.setWriteValue(
				AbstractGroundingOperator.OPERATOR_NAMES[AbstractGroundingOperator.NAIVE],
				AbstractGroundingOperator.OPERATOR_ALIAS[AbstractGroundingOperator.NAIVE]);

		RME__GROUNDING_OPERATOR.addSelectableValue(
				AbstractGroundingOperator.OPERATOR_NAMES[AbstractGroundingOperator.CAUTIOUS]);
		RME__GROUNDING_OPERATOR.addAlias(
				AbstractGroundingOperator.OPERATOR_NAMES[AbstractGroundingOperator.CAUTIOUS],
				AbstractGroundingOperator.CAUTIOUS);
		RME__GROUNDING_OPERATOR.addAlias(
				AbstractGroundingOperator.OPERATOR_NAMES[AbstractGroundingOperator.CAUTIOUS],
				AbstractGroundingOperator.OPERATOR_ALIAS[AbstractGroundingOperator.CAUTIOUS]);
		RME__GROUNDING_OPERATOR.setWriteValue(
				AbstractGroundingOperator.OPERATOR_NAMES[AbstractGroundingOperator.CAUTIOUS],
				AbstractGroundingOperator.OPERATOR_ALIAS[AbstractGroundingOperator.CAUTIOUS]);

		RME__GROUNDING_OPERATOR.addSelectableValue(
				AbstractGroundingOperator.OPERATOR_NAMES[AbstractGroundingOperator.CONSERVATIVE]);
		RME__GROUNDING_OPERATOR
				.addAlias(
						AbstractGroundingOperator.OPERATOR_NAMES[AbstractGroundingOperator.CONSERVATIVE],
						AbstractGroundingOperator.CONSERVATIVE);
		RME__GROUNDING_OPERATOR
				.addAlias(
						AbstractGroundingOperator.OPERATOR_NAMES[AbstractGroundingOperator.CONSERVATIVE],
						AbstractGroundingOperator.OPERATOR_ALIAS[AbstractGroundingOperator.CONSERVATIVE]);
		RME__GROUNDING_OPERATOR.setWriteValue(
				AbstractGroundingOperator.OPERATOR_NAMES[AbstractGroundingOperator.CONSERVATIVE],
				AbstractGroundingOperator.OPERATOR_ALIAS[AbstractGroundingOperator.CONSERVATIVE]);
		
		RME__GROUNDING_OPERATOR.addSelectableValue(
				AbstractGroundingOperator.OPERATOR_NAMES[AbstractGroundingOperator.PRIORITY]);
		RME__GROUNDING_OPERATOR
				.addAlias(
						AbstractGroundingOperator.OPERATOR_NAMES[AbstractGroundingOperator.PRIORITY],
						AbstractGroundingOperator.PRIORITY);
		RME__GROUNDING_OPERATOR
				.addAlias(
						AbstractGroundingOperator.OPERATOR_NAMES[AbstractGroundingOperator.PRIORITY],
						AbstractGroundingOperator.OPERATOR_ALIAS[AbstractGroundingOperator.PRIORITY]);
		RME__GROUNDING_OPERATOR.setWriteValue(
				AbstractGroundingOperator.OPERATOR_NAMES[AbstractGroundingOperator.PRIORITY],
				AbstractGroundingOperator.OPERATOR_ALIAS[AbstractGroundingOperator.PRIORITY]);
		
		// PRIORITY is the default, so query grounds with it until another operator is picked. The
		// default is given as a display name, the same form that operatorNameToInt in
		// RmeKnowledgeBase.query receives.
		RME__GROUNDING_OPERATOR
				.setDefaultValue(AbstractGroundingOperator.OPERATOR_NAMES[AbstractGroundingOperator.PRIORITY]);

		// Reasoner choices are plain strings with no aliases, and Spirit is the default.
		RME__MAXENT_REASONER.addSelectableValue("Spirit");
		RME__MAXENT_REASONER.addSelectableValue("MeCore");
		RME__MAXENT_REASONER.setDefaultValue("Spirit");
		
		// In every round, generateData creates this many constants per sort, numbering them on
		// from c0 across all sorts. With two sorts and the default 20, one round yields c0 to c39.
		RME__MAX_CONSTANTS.setDefaultValue(20);
		
		rmeConfig.add(RME__GROUNDING_OPERATOR);
		rmeConfig.add(RME__MAXENT_REASONER);
		rmeConfig.add(RME__MAX_CONSTANTS);
		
		// Besides the three options, the category holds a style subcategory built from the RME
		// syntax kit.
		rmeConfig.add(new StyleConfigurationCategory(new RmeSyntaxKit()));

		return rmeConfig;
	}

}
