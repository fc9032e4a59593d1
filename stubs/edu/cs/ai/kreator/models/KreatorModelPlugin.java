// Stand-in for the host program's interface of a model plug-in: the classes a model contributes.
package edu.cs.ai.kreator.models;

import java.util.List;

import jsyntaxpane.syntaxkits.KreatorSyntaxKit;

import net.xeoh.plugins.base.Plugin;

public interface KreatorModelPlugin extends Plugin {

	List<Class<? extends Knowledgebase>> providesKnowledgebaseClasses();

	List<Class<? extends KnowledgebaseParser>> providesKnowledgebaseParserClasses();

	List<Class<? extends KnowledgebaseWriter>> providesKnowledgebaseWriterClasses();

	List<Class<? extends Learner>> providesLearnerClasses();

	List<Class<? extends ModelConfiguration>> providesConfigurationClasses();

	List<Class<? extends KreatorSyntaxKit>> providesSyntaxHighlightingClasses();

	String versionNumber();
}
