/*
 * Registers the RME model with the plugin framework by listing the classes that make it up: the
 * knowledge base, its parser, the settings class RmeConfiguration and the RME syntax kit. Each
 * provider builds a new list on every call, so a caller can change the returned list without
 * affecting later calls. No writer or learner classes are listed.
 */
package edu.cs.ai.kreator.models.rme;

import edu.cs.ai.kreator.models.Knowledgebase;
import edu.cs.ai.kreator.models.KnowledgebaseParser;
import edu.cs.ai.kreator.models.KnowledgebaseWriter;
import edu.cs.ai.kreator.models.KreatorModelPlugin;
import edu.cs.ai.kreator.models.Learner;
import edu.cs.ai.kreator.models.ModelConfiguration;
import edu.cs.ai.kreator.parser.rme.RmeKnowledgebaseParser;

import java.util.ArrayList;
import java.util.List;

import jsyntaxpane.syntaxkits.KreatorSyntaxKit;
import jsyntaxpane.syntaxkits.RmeSyntaxKit;

import net.xeoh.plugins.base.annotations.PluginImplementation;

/**
 * The annotation lets the plugin framework find this class as an implementation of
 * KreatorModelPlugin.
 */
@PluginImplementation
public class RmePlugin implements KreatorModelPlugin {

	@Override
	public List<Class<? extends Knowledgebase>> providesKnowledgebaseClasses() {
		List<Class<? extends Knowledgebase>> knowledgebases = new ArrayList<Class<? extends Knowledgebase>>();
		knowledgebases.add(RmeKnowledgeBase.class);
		return knowledgebases;
	}

	@Override
	public List<Class<? extends KnowledgebaseParser>> providesKnowledgebaseParserClasses() {
		List<Class<? extends KnowledgebaseParser>> parser = new ArrayList<Class<? extends KnowledgebaseParser>>();
		parser.add(RmeKnowledgebaseParser.class);
		return parser;
	}

	@Override
	public List<Class<? extends KnowledgebaseWriter>> providesKnowledgebaseWriterClasses() {
		// This list is returned empty, so the RME model offers no writer class.
		List<Class<? extends KnowledgebaseWriter>> writer = new ArrayList<Class<? extends KnowledgebaseWriter>>();
		// TODO this seems unimplemented. Implement?
		return writer;
	}

	@Override
	public List<Class<? extends Learner>> providesLearnerClasses() {
		// This list is likewise returned empty, so no learner class is offered.
		List<Class<? extends Learner>> learner = new ArrayList<Class<? extends Learner>>();
		// TODO this seems unimplemented. Implement?
		return learner;
	}

	@Override
	public List<Class<? extends ModelConfiguration>> providesConfigurationClasses() {
		List<Class<? extends ModelConfiguration>> configuration = new ArrayList<Class<? extends ModelConfiguration>>();
		configuration.add(RmeConfiguration.class);
		return configuration;
	}

	@Override
	public List<Class<? extends KreatorSyntaxKit>> providesSyntaxHighlightingClasses() {
		List<Class<? extends KreatorSyntaxKit>> syntaxhighlighting = new ArrayList<Class<? extends KreatorSyntaxKit>>();
		syntaxhighlighting.add(RmeSyntaxKit.class);
		return syntaxhighlighting;
	}

	@Override
	public String versionNumber() {
		// The version is a fixed string, not derived from anything else here.
		return "1.2.3198";
	}
	
}
