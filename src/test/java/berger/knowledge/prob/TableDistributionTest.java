/*
 * Tests TableDistribution with a binary A and a three-valued B. The tests cover marginals, SPIRIT
 * text output and CSV output. They also check that a revision that fails with an exception still
 * leaves the expected table behind.
 */
package berger.knowledge.prob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import berger.knowledge.InconsistentException;
import berger.knowledge.NotConvergedException;
import berger.logic.Conditional;
import berger.logic.Term;
import berger.logic.Variable;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class TableDistributionTest {

	Variable a = new Variable("A", "0", "1");
	Variable b = new Variable("B", "x", "y", "z");
	Term a1 = new Term(a, "1");
	Term bx = new Term(b, "x");

	TableDistribution revised() {
		TableDistribution td = new TableDistribution();
		// Sets P(B=x | A=1) = 0.8 and P(A=1) = 0.3.
		td.cRevision(Arrays.asList(new Conditional(bx, a1, 0.8), new Conditional(a1, 0.3)));
		return td;
	}

	@Test
	public void marginals() {
		TableDistribution m = revised().marginalDistribution(Collections.singleton(a));
		// The marginal over A alone has one entry per value of A.
		assertEquals(2, m.getTableSize());
		assertEquals(0.3, m.query(a1), 1e-6);
	}

	@Test
	public void printSpirit() {
		TableDistribution td = new TableDistribution();
		td.cRevision(Collections.singleton(new Conditional(new Term(b, "x", "y"), a1, 0.8)));
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		td.printSpirit(pw);
		pw.flush();
		// Each variable is written as a nominal node, then each rule with its prob and alpha, with
		// a disjunction of B's values as (B=x+B=y). The expected \n are replaced by the platform
		// line separator before comparing.
		assertEquals(("node A {\n    type = nominal;\n    states = (\"0\", \"1\");\n}\n"
				+ "node B {\n    type = nominal;\n    states = (\"x\", \"y\", \"z\");\n}\n"
				+ "rule {\n    string = (B=x+B=y) | A=1;\n    prob = 0.8;\n    alpha = 1.0;\n}\n")
				.replace("\n", System.lineSeparator()), sw.toString());
	}

	@Test
	public void csvIsNormalised() {
		StringWriter sw = new StringWriter();
		revised().printCSV(new PrintWriter(sw, true), false);
		double sum = 0;
		for (String line : sw.toString().split("\\R")) {
			// Lines starting with "A" count as headers. Every other line is read as one
			// probability with its ";" dropped, and all of them must sum to 1.
			if (!line.startsWith("A")) sum += Double.parseDouble(line.replace(";", ""));
		}
		assertEquals(1.0, sum, 1e-9);
	}

	@Test
	public void inconsistentRevisionKeepsTheTable() {
		TableDistribution td = new TableDistribution();
		td.cRevision(Collections.singleton(new Conditional(a1, 1.0)));
		try {
			td.cRevision(Collections.singleton(new Conditional(a1, 0.5)));
			fail();
		} catch (InconsistentException e) {
		}
		// P(A=1) = 0.5 contradicts the earlier certainty, and the table still gives 1.0
		// afterwards.
		assertEquals(1.0, td.query(a1), 1e-12);
	}

	@Test
	public void relativeEntropyOfAnUnfinishedRevision() {
		TableDistribution td = new TableDistribution();
		td.addVariables(Arrays.asList(a, b));
		TableDistribution before = (TableDistribution) td.clone();
		// One iteration is too few for the two overlapping rules, so the revision stops
		// unconverged.
		td.setMax_iterations(1);
		try {
			td.cRevision(Arrays.asList(new Conditional(a1, 0.3), new Conditional(a1.or(bx), 0.9)));
			fail();
		} catch (NotConvergedException e) {
		}
		// The no-argument form must equal the entropy measured against the table from before the
		// unfinished revision.
		assertEquals(td.relativeEntropy(before), td.relativeEntropy(), 1e-9);
	}
}
