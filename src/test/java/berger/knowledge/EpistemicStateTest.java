/*
 * Tests EpistemicState over a TableDistribution with binary variables A and B; the state helper
 * builds a fresh state and revises it with the given rules. The tests check how revision, update
 * and initialize differ in kept rules and prior. They also check that whatIf and diagnosis answer
 * without changing the state, and that a copy changes independently of its source.
 */
package berger.knowledge;

import static org.junit.Assert.assertEquals;

import berger.knowledge.prob.DummyProbRuleChecker;
import berger.knowledge.prob.TableDistribution;
import berger.logic.Conditional;
import berger.logic.Term;
import berger.logic.Variable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class EpistemicStateTest {

	Variable a = new Variable("A", "0", "1");
	Variable b = new Variable("B", "0", "1");
	Term a1 = new Term(a, "1");
	Term b1 = new Term(b, "1");
	Conditional bGivenA = new Conditional(b1, a1);

	EpistemicState<TableDistribution> state(Conditional... rules) {
		EpistemicState<TableDistribution> es =
			new EpistemicState<TableDistribution>(new TableDistribution(), new DummyProbRuleChecker());
		es.revision(Arrays.asList(rules));
		return es;
	}

	@Test
	public void revisionUpdateInitialize() {
		List<Conditional> r = Collections.singletonList(new Conditional(bGivenA, 0.5));
		EpistemicState<TableDistribution> rev = state(new Conditional(b1, 0.9));
		EpistemicState<TableDistribution> upd = rev.copy();
		EpistemicState<TableDistribution> init = rev.copy();
		rev.revision(r);
		upd.update(r);
		// With only P(B|A) = 0.5, the uniform table already fits, so initialize gives P(B) = 0.5.
		init.initialize(r);
		// revision keeps the earlier rule, update starts from the revised prior, initialize from uniform
		assertEquals(0.9, rev.query(new Conditional(b1)), 1e-6);
		assertEquals(0.75, upd.query(new Conditional(b1)), 1e-6);
		assertEquals(0.5, init.query(new Conditional(b1)), 1e-6);
		assertEquals(0.5, rev.query(bGivenA), 1e-6);
		// Revision keeps both rules, while update keeps only its own.
		assertEquals(2, rev.getRulesSinceUpdate().size());
		assertEquals(1, upd.getRulesSinceUpdate().size());
		// The old valuation of an update is the revised state, with P(B) = 0.9; for initialize it
		// is the uniform one.
		assertEquals(0.9, upd.getOldValuationFunction().query(b1), 1e-6);
		assertEquals(0.5, init.getOldValuationFunction().query(b1), 1e-12);
	}

	@Test
	public void whatIfLeavesTheStateAlone() {
		EpistemicState<TableDistribution> es = state(new Conditional(bGivenA, 0.9));
		double pa = es.query(new Conditional(a1));
		List<Conditional> r = es.whatIf(Arrays.asList(new Conditional(a1, 0.2)),
				Arrays.asList(new Conditional(a1), bGivenA));
		assertEquals(0.2, r.get(0).valuation, 1e-6);
		// P(B|A) stays 0.9 under the hypothetical P(A) = 0.2, as the conditional rule is still
		// part of the state.
		assertEquals(0.9, r.get(1).valuation, 1e-6);
		assertEquals(pa, es.query(new Conditional(a1)), 1e-12);
		assertEquals(1, es.getRulesSinceUpdate().size());
	}

	@Test
	public void diagnosis() {
		EpistemicState<TableDistribution> es = state(new Conditional(a1, 0.5),
				new Conditional(bGivenA, 0.9), new Conditional(b1, a1.neg(), 0.2));
		List<Conditional> r = es.diagnosis(Arrays.asList(new Conditional(b1, 1.0)),
				Arrays.asList(a1));
		// By Bayes, P(B) = 0.5 * 0.9 + 0.5 * 0.2 = 0.55, so P(A|B) = 0.45 / 0.55, about 0.818.
		assertEquals(0.45 / 0.55, r.get(0).valuation, 1e-6);
		assertEquals(0.5, es.query(new Conditional(a1)), 1e-6);
	}

	@Test
	public void copyIsIndependent() {
		EpistemicState<TableDistribution> es = state(new Conditional(a1, 0.3));
		EpistemicState<TableDistribution> c = es.copy();
		c.revision(Arrays.asList(new Conditional(bGivenA, 0.9)));
		c.update(Arrays.asList(new Conditional(a1, 0.6)));
		assertEquals(0.3, es.query(new Conditional(a1)), 1e-6);
		// The original never got the rule on B given A, so B stays at 0.5 there.
		assertEquals(0.5, es.query(bGivenA), 1e-6);
		assertEquals(1, es.getRulesSinceUpdate().size());
	}
}
