/*
 * Checks that a substitutor made from a variable renames it and maps its values, in order, onto
 * new ones, and that combining two substitutors is accepted only when they agree on the new name,
 * the values and their order.
 */
package berger.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class VariableSubstitutorTest {

	@Test
	public void renamesAVariable() {
		Variable a = new Variable("A", "0", "1");
		assertEquals("C=1", new Term(a, "1").substitute(a.makeSubstitutor("C")).toString());
		// new values replace the old ones in their order, and the renamed variable takes its
		// place among the others
		Variable z = new Variable("Z", "0", "1"), b = new Variable("B", "0", "1");
		// Z's values 0 and 1 map to y and x in that order, so Z=1 becomes A=x.
		Term t = (Term) new Term(z, "1").and(new Term(b, "0")).substitute(z.makeSubstitutor("A", "y", "x"));
		assertEquals("A=x and B=0", t.toString());
		assertTrue(t.implies(new Term(new Variable("A", "x", "y"), "x")));
	}

	@Test
	public void mergingFindsConflicts() {
		Variable a = new Variable("A", "0", "1", "2");
		VariableSubstitutor ab = a.makeSubstitutor("B", "x", "y", "z");
		// Combining two identical substitutors must not throw.
		new VariableSubstitutor(ab, a.makeSubstitutor("B", "x", "y", "z"));
		VariableSubstitutor[] others = { a.makeSubstitutor("C", "x", "y", "z"), // other name
				a.makeSubstitutor("B", "p", "q", "r"), // other values
				a.makeSubstitutor("B", "x", "z", "y") }; // other order
		for (VariableSubstitutor o : others) {
			try {
				new VariableSubstitutor(ab, o);
				fail();
			} catch (IllegalArgumentException x) {
			}
		}
	}
}
