package berger.knowledge;

import berger.logic.Conditional;
import berger.logic.DependsOnVariables;
import berger.logic.Proposition;
import berger.util.Debugable;

import java.util.Collection;

/**
 * A function assigning values (e.g. probabilities) to propositions and
 * conditionals, which can be revised by valued conditionals.
 */
public interface ValuationFunction extends DependsOnVariables, Debugable {

	/**
	 * @return an independent copy; revising it leaves this function unchanged
	 */
	ValuationFunction copy();

	/**
	 * Resets this function to the uniform one, without any variables.
	 */
	void setUniform();

	double query(Proposition p);

	/**
	 * @return the value of the consequent under the antecedent
	 */
	double query(Conditional c);

	/**
	 * Revises this function in place so that it satisfies all the given valued
	 * conditionals.
	 */
	void cRevision(Collection<Conditional> conds);

	/**
	 * @return true if c can be queried without {@link #rebuildForQuery}
	 */
	boolean canQuery(Conditional c);

	/**
	 * Prepares this function for querying the given conditionals.
	 */
	void rebuildForQuery(Collection<Conditional> c);

	/**
	 * @return the disjunction of the parts revisions have made impossible
	 */
	Proposition getImpossible();
}
