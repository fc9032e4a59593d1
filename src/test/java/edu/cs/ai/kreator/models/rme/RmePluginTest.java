/*
 * Loads RmePlugin by name, checks that it carries the PluginImplementation annotation and can be
 * built through its no-argument constructor. It then checks the knowledge base, parser,
 * configuration and syntax kit classes the plugin lists, that it lists no writers or learners, and
 * its version string.
 */
package edu.cs.ai.kreator.models.rme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.cs.ai.kreator.models.KreatorModelPlugin;
import edu.cs.ai.kreator.parser.rme.RmeKnowledgebaseParser;

import java.util.Arrays;
import java.util.Collections;

import jsyntaxpane.syntaxkits.RmeSyntaxKit;

import net.xeoh.plugins.base.annotations.PluginImplementation;

import org.junit.Test;

public class RmePluginTest {

	@Test
	public void pluginIsFoundAndProvidesItsClasses() throws Exception {
		// Class.forName and reflection reach the class without a compile-time reference, so only
		// its annotation and its public constructor are relied on.
		Class<?> c = Class.forName("edu.cs.ai.kreator.models.rme.RmePlugin");
		assertTrue(c.isAnnotationPresent(PluginImplementation.class));
		KreatorModelPlugin plugin = (KreatorModelPlugin) c.getDeclaredConstructor().newInstance();
		assertEquals(Arrays.asList(RmeKnowledgeBase.class), plugin.providesKnowledgebaseClasses());
		assertEquals(Arrays.asList(RmeKnowledgebaseParser.class), plugin.providesKnowledgebaseParserClasses());
		assertEquals(Collections.emptyList(), plugin.providesKnowledgebaseWriterClasses());
		assertEquals(Collections.emptyList(), plugin.providesLearnerClasses());
		assertEquals(Arrays.asList(RmeConfiguration.class), plugin.providesConfigurationClasses());
		assertEquals(Arrays.asList(RmeSyntaxKit.class), plugin.providesSyntaxHighlightingClasses());
		assertEquals("1.2.3198", plugin.versionNumber());
	}
}
