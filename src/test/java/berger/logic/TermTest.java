/*
 * Tests that a Term never equals Term.False and sorts before it in compareTo. It also tests that a
 * Variable read back through Java serialization equals one built with the same name and values.
 */
package berger.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class TermTest {

	@Test
	public void falseComparesAndOrdersLast() {
		Term t = new Term(new Variable("A", "0", "1"), "1");
		assertFalse(t.equals(Term.False));
		// The cast to Object selects the compareTo(Object) overload.
		assertTrue(t.compareTo((Object) Term.False) < 0);
		assertTrue(Term.False.compareTo((Object) t) > 0);
	}

	@Test
	public void readVariableEqualsDeclared() throws Exception {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try (ObjectOutputStream o = new ObjectOutputStream(bo)) {
			o.writeObject(new Variable("A", "0", "1"));
		}
		Object read = new ObjectInputStream(new ByteArrayInputStream(bo.toByteArray())).readObject();
		assertEquals(new Variable("A", "0", "1"), read);
	}
}
