// Stand-in for the host program's variable of a sort.
package edu.cs.ai.kreator.logic;

public class Variable extends Term {

	private Variable(String name, Sort sort) {
		super(name, sort);
	}

	/**
	 * @return the variable of that name in the factory; a new one is stored there.
	 * @throws IllegalArgumentException if the factory holds the name with another sort.
	 */
	public static Variable createOrGet(VariableFactory vf, String name, Sort sort) {
		Variable v = vf.getExistingVariable(name);
		if (v == null) {
			v = new Variable(name, sort);
			vf.add(v);
		} else if (!v.getSort().equals(sort)) {
			throw new IllegalArgumentException("The variable '" + name + "' is of sort '" + v.getSort() + "', not '" + sort + "'.");
		}
		return v;
	}
}
