package berger.logic;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VariableSubstitutorTest {

	@Test
	public void renamesAVariable() {
		Variable a = new Variable("A", "0", "1");
		assertEquals("C=1", new Term(a, "1").substitute(a.makeSubstitutor("C")).toString());
	}
}
