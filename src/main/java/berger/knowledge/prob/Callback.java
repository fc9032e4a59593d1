package berger.knowledge.prob;

import berger.logic.Conditional;
import berger.logic.Variable;

import java.util.SortedSet;

/**
 * Hooks a {@link TableDistribution} calls during a revision, to report
 * progress and to let the owner decide how to go on.
 * 
 * @see TableDistribution#setTheCallback(Callback)
 */
public interface Callback {

	/**
	 * A revision begins. Entries of trivial rules are null.
	 */
	void begin(TableDistribution d, Conditional[] rules);

	/**
	 * A rule has been applied once; satisfaction is its correction factor.
	 */
	void step(TableDistribution d, int iteration, int ruleIndex, Conditional rule,
			double lastRenorm, double renorm, double satisfaction, double bestLogSat);

	/**
	 * A rule has become irrelevant: one of its sides was set to zero.
	 */
	void irrelevant(TableDistribution d, int iteration, int ruleIndex, Conditional rule,
			boolean fulfillingSideRemoved);

	/**
	 * The renormalisation factor decreased beyond the tolerance.
	 * @return true to throw an InconsistentException, false to go on
	 */
	boolean renormDecreased(TableDistribution d, int iteration, int ruleIndex, Conditional rule,
			double lastRenorm, double renorm, double satisfaction);

	/**
	 * The renormalisation factor decreased within the tolerance.
	 */
	void renormDecreasedSubcritical(TableDistribution d, int iteration, int ruleIndex,
			Conditional rule, double lastRenorm, double renorm, double satisfaction);

	/**
	 * A sweep over all active rules is done.
	 * @return true to end the revision now
	 */
	boolean iteration(TableDistribution d, int sweep, double worstSatisfaction, boolean allBetter);

	/**
	 * The precision limit seems to be reached.
	 * @return true to end the revision now, false to go on
	 */
	boolean precisionLimit(TableDistribution d, int iteration, double lastRenorm, double renorm);

	/**
	 * The iteration limit is reached.
	 * @return the number of further sweeps; 0 or less throws a
	 * NotConvergedException
	 */
	int noConvergence(TableDistribution d, int iteration, double worstSatisfaction);

	/**
	 * A revision has ended, normally or by an exception.
	 */
	void finished(TableDistribution d, int iterations, double renorm, long millis);

	/**
	 * The alpha value of a rule has been multiplied by beta.
	 */
	void ruleValuationUpdate(TableDistribution d, int ruleIndex, Conditional rule,
			double verifyVal, double falsifyVal, double beta, double betaNeg, double betaPos,
			double alpha);

	/**
	 * Variables have been added to the table.
	 */
	void addVariables(TableDistribution d, SortedSet<Variable> added);
}
