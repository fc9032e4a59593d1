// Stand-in for the host program's constraint that two variables take different constants.
package edu.cs.ai.kreator.logic.metaconstraints;

import edu.cs.ai.kreator.logic.Variable;

import java.util.HashSet;
import java.util.Set;

public class NotEqualConstraint extends MetaConstraint {

	private final Variable first;
	private final Variable second;

	public NotEqualConstraint(Variable first, Variable second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public Set<Variable> getVariables() {
		Set<Variable> vars = new HashSet<Variable>();
		vars.add(first);
		vars.add(second);
		return vars;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof NotEqualConstraint && ((NotEqualConstraint) o).getVariables().equals(getVariables());
	}

	@Override
	public int hashCode() {
		return getVariables().hashCode();
	}

	@Override
	public String toString() {
		return first + " != " + second;
	}
}
