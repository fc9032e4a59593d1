/*
 * Exercises RmeKnowledgeBase on the one-rule base (flies(X) | bird(X))[0.9] over sort Animal with
 * constant tweety, which setUp builds before each test. Tests ground rules, answer single-atom
 * queries through ask, and compare grounding operators and maximum entropy reasoners selected
 * through ConfigurationFacility properties. Each property is set before the answers it should
 * affect are asked for. Where a test needs more predicates, a parsed base replaces kb, and the
 * generateData tests restore the constant limit in finally.
 */
package edu.cs.ai.kreator.models.rme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.cs.ai.kreator.control.config.ConfigurationFacility;
import edu.cs.ai.kreator.exceptions.InvalidLanguageExpressionException;
import edu.cs.ai.kreator.logic.AtomExpression;
import edu.cs.ai.kreator.logic.Constant;
import edu.cs.ai.kreator.logic.GeneralizedAtom;
import edu.cs.ai.kreator.logic.GeneralizedPredicate;
import edu.cs.ai.kreator.logic.LanguageFactory;
import edu.cs.ai.kreator.logic.Literal;
import edu.cs.ai.kreator.logic.Sort;
import edu.cs.ai.kreator.logic.StrictNegation;
import edu.cs.ai.kreator.logic.Term;
import edu.cs.ai.kreator.logic.Variable;
import edu.cs.ai.kreator.logic.VariableFactory;
import edu.cs.ai.kreator.logic.metaconstraints.ExclusionConstraint;
import edu.cs.ai.kreator.logic.metaconstraints.MetaConstraint;
import edu.cs.ai.kreator.logic.metaconstraints.NotEqualConstraint;
import edu.cs.ai.kreator.models.Query;
import edu.cs.ai.kreator.parser.rme.RmeKnowledgebaseParser;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

public class RmeKnowledgeBaseTest {

	LanguageFactory lang;
	Sort animal;
	Constant tweety;
	GeneralizedPredicate bird, flies;
	VariableFactory vf;
	Variable x;
	RmeKnowledgeBase kb;

	@Before
	public void setUp() throws Exception {
		// Resetting both properties to null before every test keeps the operator or reasoner
		// chosen by one test out of the next.
		new RmeConfiguration().getConfig();
		ConfigurationFacility.setProperty(RmeConfiguration.RME__GROUNDING_OPERATOR, null);
		ConfigurationFacility.setProperty(RmeConfiguration.RME__MAXENT_REASONER, null);
		lang = new LanguageFactory(true);
		animal = Sort.createOrGet(lang, "Animal");
		tweety = Constant.createOrGet(lang, "tweety", animal);
		bird = GeneralizedPredicate.create(lang, "bird", Arrays.asList(animal));
		flies = GeneralizedPredicate.create(lang, "flies", Arrays.asList(animal));
		vf = new VariableFactory();
		x = Variable.createOrGet(vf, "X", animal);
		kb = new RmeKnowledgeBase(lang);
		// (flies(X) | bird(X))[0.9]
		kb.addConditional(new RmeConditional(atom(flies, x), lits(atom(bird, x)), 0.9, vf));
	}

	static GeneralizedAtom atom(GeneralizedPredicate p, Term... args) {
		return new GeneralizedAtom(p, Arrays.asList(args));
	}

	static Set<Literal> lits(Literal... ls) {
		return new HashSet<Literal>(Arrays.asList(ls));
	}

	/**
	 * Asks about one atom with an empty evidence set and returns the answer as a Double.
	 */
	Double ask(GeneralizedAtom a) throws Exception {
		return kb.query(new Query("q", lang, Collections.singleton(new AtomExpression(a)), new HashSet<AtomExpression>()));
	}

	@Test
	public void queryGroundsAndReasonsAtMaximumEntropy() throws Exception {
		// One individual under the rule alone gets 0.663604. polly, named only in a shallow copy
		// of the language, gets the same answer, and once bird(tweety) is certain the rule's 0.9
		// comes through.
		assertEquals(0.663604, ask(atom(flies, tweety)), 1e-5);
		// a constant only the query names is grounded too
		LanguageFactory queryLang = lang.shallowCopy();
		Constant polly = Constant.createOrGet(queryLang, "polly", animal);
		assertEquals(0.663604, kb.query(new Query("q", queryLang, Collections.singleton(new AtomExpression(atom(flies, polly))),
				new HashSet<AtomExpression>())), 1e-5);
		kb.addConditional(new RmeConditional(atom(bird, tweety), 1.0, new VariableFactory()));
		assertEquals(0.9, ask(atom(flies, tweety)), 1e-5);
	}

	@Test(expected = InvalidLanguageExpressionException.class)
	public void queryOutsideTheLanguageIsRejected() throws Exception {
		// A constant new to a copy of the language is accepted in the test above, but a new
		// predicate is rejected.
		LanguageFactory other = lang.shallowCopy();
		GeneralizedAtom swims = atom(GeneralizedPredicate.create(other, "swims", Arrays.asList(animal)), tweety);
		kb.query(new Query("q", other, Collections.singleton(new AtomExpression(swims)), new HashSet<AtomExpression>()));
	}

	@Test
	public void operatorsResolveConflicts() throws Exception {
		Constant polly = Constant.createOrGet(lang, "polly", animal);
		// (flies(tweety) | bird(tweety))[0.1] conflicts with the instance of the general rule for tweety
		kb.addConditional(new RmeConditional(atom(flies, tweety), lits(atom(bird, tweety)), 0.1, new VariableFactory()));
		kb.addConditional(new RmeConditional(atom(bird, tweety), 1.0, new VariableFactory()));
		// Row op holds the expected answers for flies(tweety) and flies(polly) under operator op,
		// and the operator's name labels a failing assertion.
		double[][] expected = { { -2.0, -2.0 }, { 0.5, 0.663604 }, { 0.1, 0.663604 }, { 0.1, 0.663604 } };
		for (int op = 0; op < 4; op++) {
			// OPERATOR_ALIAS holds the property values for the four operators, indexed 0 to 3 like
			// OPERATOR_NAMES.
			ConfigurationFacility.setProperty(RmeConfiguration.RME__GROUNDING_OPERATOR, AbstractGroundingOperator.OPERATOR_ALIAS[op]);
			assertEquals(AbstractGroundingOperator.OPERATOR_NAMES[op], expected[op][0], ask(atom(flies, tweety)), 1e-5);
			assertEquals(AbstractGroundingOperator.OPERATOR_NAMES[op], expected[op][1], ask(atom(flies, polly)), 1e-5);
		}
	}

	@Test
	public void contradictingRulesGiveMinusTwo() throws Exception {
		// the revision stops at its precision limit here; the answer must still be the failure value
		kb = new RmeKnowledgebaseParser().parse(new StringReader("Person = {anna, bob, carl}\n"
				+ "type(likes(Person, Person))\ntype(friends(Person, Person))\n"
				+ "(likes(X, Y) | friends(X, Y))[0.8] : X != Y\n(friends(X, Y))[0.3] : X != Y\n"
				+ "(likes(anna, bob) | friends(anna, bob))[0.2]\n"));
		lang = kb.getLanguage();
		ConfigurationFacility.setProperty(RmeConfiguration.RME__GROUNDING_OPERATOR, "naive");
		ConfigurationFacility.setProperty(RmeConfiguration.RME__MAXENT_REASONER, "MeCore");
		// A delta of 0.0 demands exactly -2.0.
		assertEquals(-2.0, ask(atom(lang.getExistingPredicate("likes"), lang.getExistingConstant("anna"), lang.getExistingConstant("bob"))), 0.0);
	}

	@Test
	public void spiritAnswersAsMeCore() throws Exception {
		Constant polly = Constant.createOrGet(lang, "polly", animal);
		kb.addConditional(new RmeConditional(atom(flies, tweety), lits(atom(bird, tweety)), 0.1, new VariableFactory()));
		kb.addConditional(new RmeConditional(atom(bird, tweety), 1.0, new VariableFactory()));
		Query given = new Query("q", lang, Collections.singleton(new AtomExpression(atom(bird, polly))),
				Collections.singleton(new AtomExpression(atom(flies, polly), "FALSE")));
		// Each reasoner gets twelve answers: for each of the four operators, flies(tweety),
		// flies(polly), and bird(polly) given flies(polly) FALSE, stored at 3 * op, 3 * op + 1 and
		// 3 * op + 2.
		double[][] answers = new double[2][12];
		for (int r = 0; r < 2; r++) {
			ConfigurationFacility.setProperty(RmeConfiguration.RME__MAXENT_REASONER, r == 0 ? "Spirit" : "MeCore");
			for (int op = 0; op < 4; op++) {
				ConfigurationFacility.setProperty(RmeConfiguration.RME__GROUNDING_OPERATOR, AbstractGroundingOperator.OPERATOR_ALIAS[op]);
				answers[r][3 * op] = ask(atom(flies, tweety));
				answers[r][3 * op + 1] = ask(atom(flies, polly));
				answers[r][3 * op + 2] = kb.query(given);
			}
		}
		// Spirit's answers must match MeCore's within 1e-6.
		assertArrayEquals(answers[1], answers[0], 1e-6);
	}

	@Test
	public void spiritLearnsAtMostFiveRulesPerLEG() throws Exception {
		kb = new RmeKnowledgebaseParser().parse(new StringReader("Animal = {tweety}\ntype(a(Animal))\ntype(b(Animal))\ntype(c(Animal))\n"
				+ "(a(X))[0.1]\n(b(X))[0.2]\n(c(X))[0.3]\n(b(X) | a(X))[0.4]\n(c(X) | a(X), b(X))[0.5]\n(c(X) | !a(X), b(X))[0.6]\n"));
		lang = kb.getLanguage();
		GeneralizedAtom a = atom(lang.getExistingPredicate("a"), lang.getExistingConstant("tweety"));
		// With the reasoner property unset the six rules give -2.0, while MeCore answers 0.1, the
		// probability of (a(X))[0.1].
		assertEquals(-2.0, ask(a), 0.0);
		ConfigurationFacility.setProperty(RmeConfiguration.RME__MAXENT_REASONER, "MeCore");
		assertEquals(0.1, ask(a), 1e-6);
	}

	@Test
	public void groundingRespectsMetaConstraints() throws Exception {
		Constant polly = Constant.createOrGet(lang, "polly", animal);
		Constant tux = Constant.createOrGet(lang, "tux", animal);
		GeneralizedPredicate likes = GeneralizedPredicate.create(lang, "likes", Arrays.asList(animal, animal));
		VariableFactory f = new VariableFactory();
		Variable a = Variable.createOrGet(f, "X", animal), b = Variable.createOrGet(f, "Y", animal);
		RmeConditional c = new RmeConditional(atom(likes, a, b), 0.8, f);
		Set<MetaConstraint> mcs = new HashSet<MetaConstraint>();
		mcs.add(new NotEqualConstraint(a, b));
		mcs.add(new ExclusionConstraint(a, Collections.singleton(polly)));
		c.addMetaConstraints(mcs);
		// Three constants give nine pairs. X != Y removes three, and excluding polly for X removes
		// (polly, tweety) and (polly, tux), leaving four instances; the empty map adds no
		// constants.
		Set<RmeConditional> instances = c.ground(lang, new HashMap<Sort, Set<Constant>>());
		Set<String> names = new HashSet<String>();
		for (RmeConditional i : instances) {
			assertTrue(i.isGround());
			names.add(i.toString());
		}
		assertEquals(new HashSet<String>(Arrays.asList("(likes(tweety, polly))[0.8]", "(likes(tweety, tux))[0.8]",
				"(likes(tux, tweety))[0.8]", "(likes(tux, polly))[0.8]")), names);
	}

	@Test(expected = InvalidLanguageExpressionException.class)
	public void exclusionOfAConstantOfAnotherSortIsRejected() throws Exception {
		// X ranges over Animal, so excluding home, a constant of sort Place, is rejected as soon
		// as the constraint is added.
		Sort place = Sort.createOrGet(lang, "Place");
		RmeConditional c = kb.getConditionalRules().get(0);
		c.addMetaConstraints(Collections.<MetaConstraint>singleton(
				new ExclusionConstraint(x, Collections.singleton(Constant.createOrGet(lang, "home", place)))));
	}

	@Test
	public void generateDataGivesTrueOrFalseAtoms() {
		// With at most one constant per sort every atom uses c0, and three rounds over bird and
		// flies give 3 * 2 = 6 atoms.
		ConfigurationFacility.setProperty(RmeConfiguration.RME__MAX_CONSTANTS, 1);
		try {
			List<AtomExpression> data = kb.generateData(3);
			assertEquals(6, data.size());
			for (AtomExpression ae : data) {
				assertEquals("c0", ae.getAtom().getArguments().get(0).getName());
			}
		} finally {
			// Clearing the limit in finally keeps it from reaching later tests.
			ConfigurationFacility.setProperty(RmeConfiguration.RME__MAX_CONSTANTS, null);
		}
	}

	@Test
	public void generateDataDrawsEachAtomOncePerRound() throws Exception {
		// bird(X) occurs plain and negated
		kb.addConditional(new RmeConditional(atom(flies, x), lits(new StrictNegation(atom(bird, x))), 0.2, vf));
		ConfigurationFacility.setProperty(RmeConfiguration.RME__MAX_CONSTANTS, 1);
		try {
			Set<GeneralizedAtom> atoms = new HashSet<GeneralizedAtom>();
			// Set.add returns false on a repeat, so a second draw of any atom fails with that atom
			// as the message.
			for (AtomExpression ae : kb.generateData(1)) {
				assertTrue(ae.toString(), atoms.add(ae.getAtom()));
			}
		} finally {
			ConfigurationFacility.setProperty(RmeConfiguration.RME__MAX_CONSTANTS, null);
		}
	}

	@Test
	public void textForms() throws Exception {
		assertEquals(new HashSet<GeneralizedPredicate>(Arrays.asList(bird, flies)), kb.getAppearingPredicates());
		String s = kb.toString();
		// The text form opens with the sort and predicate declarations and then lists one rule per
		// line.
		assertTrue(s, s.startsWith("Animal = {tweety}\ntype(bird(Animal))\ntype(flies(Animal))\n"));
		assertTrue(s, s.contains("\n(flies(X) | bird(X))[0.9]\n"));
		// The cautious grounding names its operator and puts each rule's origin and instance count
		// in a comment above its instances.
		String g = AbstractGroundingOperator.ground(kb, AbstractGroundingOperator.CAUTIOUS, new HashMap<Sort, Set<Constant>>()).toString();
		assertTrue(g, g.contains("*Cautious*"));
		assertTrue(g, g.contains("// Origin relational rule: (flies(X) | bird(X))[0.9] (Count of grounded instances: 1)\n(flies(tweety) | bird(tweety))[0.9]\n"));
		// The LaTeX form wraps the rules in an array labelled \mathcal{R} and writes the bar as
		// \mid.
		assertEquals("\\[ \n \\begin{array}{lcl} \n   \\mathcal{R} &=& \\{\\, \n(flies(X) \\mid bird(X))[0.9]\\, \\} \\\\ \n \\end{array} \n \\]", kb.toLatex());
	}
}
