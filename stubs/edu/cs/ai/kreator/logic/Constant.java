// Stand-in for the host program's constant of a sort.
package edu.cs.ai.kreator.logic;

import edu.cs.ai.kreator.exceptions.WriteProtectionException;

public class Constant extends Term {

	private Constant(String name, Sort sort) {
		super(name, sort);
	}

	/**
	 * @return the constant of that name in the language; a new one is registered there.
	 * @throws IllegalArgumentException if the language lacks the sort or has the name with another sort.
	 */
	public static Constant createOrGet(LanguageFactory lang, String name, Sort sort) throws WriteProtectionException {
		if (!sort.equals(lang.getExistingSort(sort.toString()))) {
			throw new IllegalArgumentException("The language has no sort '" + sort + "'.");
		}
		Constant c = lang.getExistingConstant(name);
		if (c == null) {
			lang.checkWritable(name);
			c = new Constant(name, sort);
			lang.add(c);
		} else if (!c.getSort().equals(sort)) {
			throw new IllegalArgumentException("The constant '" + name + "' is of sort '" + c.getSort() + "', not '" + sort + "'.");
		}
		return c;
	}
}
