// Stand-in for the host program's constraint that a variable takes none of some constants.
package edu.cs.ai.kreator.logic.metaconstraints;

import edu.cs.ai.kreator.logic.Constant;
import edu.cs.ai.kreator.logic.Variable;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

public class ExclusionConstraint extends MetaConstraint {

	private final Variable variable;
	private final Set<Constant> constants;

	public ExclusionConstraint(Variable variable, Set<Constant> constants) {
		this.variable = variable;
		this.constants = new HashSet<Constant>(constants);
	}

	public Variable getVariable() {
		return variable;
	}

	public Set<Constant> getConstants() {
		return new HashSet<Constant>(constants);
	}

	@Override
	public Set<Variable> getVariables() {
		return Collections.singleton(variable);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ExclusionConstraint && ((ExclusionConstraint) o).variable.equals(variable)
				&& ((ExclusionConstraint) o).constants.equals(constants);
	}

	@Override
	public int hashCode() {
		return variable.hashCode() * 31 + constants.hashCode();
	}

	@Override
	public String toString() {
		Set<String> names = new TreeSet<String>();
		for (Constant c : constants) {
			names.add(c.toString());
		}
		return variable + " != {" + String.join(", ", names) + "}";
	}
}
