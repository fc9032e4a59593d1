// Stand-in for the host program's meta-constraint on the variables of a formula.
package edu.cs.ai.kreator.logic.metaconstraints;

import edu.cs.ai.kreator.logic.Variable;

import java.util.Set;

public abstract class MetaConstraint {

	public abstract Set<Variable> getVariables();
}
