// Stand-in for the host program's store of the variables of one formula.
package edu.cs.ai.kreator.logic;

import java.util.HashMap;
import java.util.Map;

public class VariableFactory {

	private final Map<String, Variable> variables = new HashMap<String, Variable>();

	void add(Variable v) {
		variables.put(v.getName(), v);
	}

	/**
	 * @return the variable of that name, or null.
	 */
	public Variable getExistingVariable(String name) {
		return variables.get(name);
	}
}
