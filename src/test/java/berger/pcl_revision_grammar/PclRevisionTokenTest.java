package berger.pcl_revision_grammar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;

/**
 * The generated parser and the walker must number the tokens alike.
 */
public class PclRevisionTokenTest {

	@Test
	public void parserNumbersTokensLikeTheWalker() throws Exception {
		assertArrayEquals(PclRevisionWalker.tokenNames, PclRevisionParser.tokenNames);
		for (Field f : PclRevisionWalker.class.getDeclaredFields()) {
			if (f.getType() == int.class && Modifier.isPublic(f.getModifiers()) && Modifier.isStatic(f.getModifiers())) {
				assertEquals(f.getName(), f.getInt(null), PclRevisionParser.class.getField(f.getName()).getInt(null));
			}
		}
	}
}
