/*
 * Parses RME text and checks three things: the resulting declarations and rules, that the
 * knowledge base's text form parses back to the same rules and text, and that syntax and language
 * errors come as ParsingRuntimeException with their line and column.
 */
package edu.cs.ai.kreator.parser.rme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import edu.cs.ai.kreator.exceptions.runtime.ParsingRuntimeException;
import edu.cs.ai.kreator.logic.LanguageFactory;
import edu.cs.ai.kreator.models.rme.RmeKnowledgeBase;

import java.io.StringReader;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class RmeKnowledgebaseParserTest {

	/**
	 * The sample mixes a block comment, a line comment, a quoted constant, a predicate without
	 * arguments, a property line and rules with constraints.
	 */
	static final String SAMPLE = "/* birds */\n"
			+ "Animal = {tweety, polly, \"Tux\"}\n"
			+ "type(bird(Animal))\n"
			+ "type(likes(Animal, Animal))\n"
			+ "type(rainy)\n"
			+ "property(likes) : #symmetric\n"
			+ "(bird(X) | likes(X, \"Tux\"))[0.9] // comment\n"
			+ "(likes(X, Y) | !rainy)[0.7] : X != Y\n"
			+ "(likes(X, Y) | !rainy)[0.7] : X != Y, X != {polly}\n"
			+ "(bird(tweety))[1]\n";

	static RmeKnowledgeBase parse(String text) throws Exception {
		return new RmeKnowledgebaseParser().parse(new StringReader(text));
	}

	@Test
	public void sampleParsesIntoDeclarationsAndRules() throws Exception {
		RmeKnowledgeBase kb = parse(SAMPLE);
		LanguageFactory lang = kb.getLanguage();
		assertEquals("Animal = {tweety, polly, \"Tux\"}\ntype(bird(Animal))\ntype(likes(Animal, Animal))\ntype(rainy)\n",
				lang.toRmeDeclarationString());
		assertEquals(0, lang.getExistingPredicate("rainy").getArity());
		// rules differing only in their constraints are both kept
		assertEquals(new HashSet<String>(Arrays.asList("(bird(X) | likes(X, \"Tux\"))[0.9]", "(likes(X, Y) | !rainy)[0.7] : X != Y",
				"(likes(X, Y) | !rainy)[0.7] : X != Y, X != {polly}", "(bird(tweety))[1.0]")),
				new HashSet<String>(Arrays.asList(kb.getConditionalRules().stream().map(Object::toString).toArray(String[]::new))));
	}

	@Test
	public void toStringParsesBack() throws Exception {
		RmeKnowledgeBase kb = parse(SAMPLE);
		RmeKnowledgeBase again = parse(kb.toString());
		assertEquals(new HashSet<Object>(kb.getConditionalRules()), new HashSet<Object>(again.getConditionalRules()));
		// Equal text after a second round shows that toString is stable under parsing.
		assertEquals(kb.toString(), again.toString());
	}

	static void assertError(String text, int line, int pos) throws Exception {
		try {
			parse(text);
			fail("no error in " + text);
		} catch (ParsingRuntimeException e) {
			// The exception message is shown when the line or the column differs.
			assertEquals(e.getMessage(), Arrays.asList(line, pos), Arrays.asList(e.getLine(), e.getPosition()));
		}
	}

	@Test
	public void errorsCarryLineAndColumn() throws Exception {
		String decl = "Animal = {tweety}\ntype(bird(Animal))\n";
		// Lines count from 1 and columns from 0: the missing parenthesis is found at the bracket
		// in column 13, the undeclared swims at column 1, the extra X at column 14, and the
		// argument to the zero-place rainy at column 7.
		assertError(decl + "(bird(tweety)[0.9]\n", 3, 13);
		assertError(decl + "(bird(tweety))[0.9] $\n", 3, 20);
		assertError(decl + "(swims(tweety))[0.9]\n", 3, 1);
		assertError(decl + "(bird(tweety, X))[0.9]\n", 3, 14);
		assertError(decl + "type(rainy)\n(rainy(tweety))[0.9]\n", 4, 7);
	}
}
