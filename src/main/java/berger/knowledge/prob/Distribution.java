package berger.knowledge.prob;

import berger.knowledge.ValuationFunction;
import berger.logic.Conditional;
import berger.logic.Variable;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Base class of probability distributions, which are valuation functions
 * assigning probabilities.
 * 
 * Info levels used by the subclasses: 0 reports the end of every revision,
 * 50 timing and warnings, 100 relative entropies, 200 every iteration step.
 * Debug levels: 100 checks the order of the alpha tables, 200 and 300 print
 * internals of the revision.
 */
public abstract class Distribution implements ValuationFunction, Cloneable, Serializable {

	private static final long serialVersionUID = 1L;

	protected int infoLevel;
	protected int debugLevel;

	public void setInfoLevel(int newLevel) { infoLevel = newLevel; }
	public void setDebugLevel(int newLevel) { debugLevel = newLevel; }
	public int getInfoLevel() { return infoLevel; }
	public int getDebugLevel() { return debugLevel; }

	@Override
	public Distribution clone() {
		try {
			return (Distribution) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}

	public Distribution copy() {
		return clone();
	}

	/**
	 * @return P(consequent | antecedent), NaN if the antecedent has
	 * probability 0
	 */
	public double query(Conditional c) {
		if (c.isFact()) return query(c.consequent);
		double a = query(c.antecedent);
		return a == 0 ? Double.NaN : query(c.getFulfilling()) / a;
	}

	/**
	 * @return the alpha values of the product representation, as
	 * {@link #alphaValues()}
	 */
	public Map<Conditional, Double> getAlphaValues() {
		return alphaValues();
	}

	/**
	 * At debug level 100 and above, checks that the set iterates in strictly
	 * increasing order of {@link Conditional#compareTo(Object)}.
	 * 
	 * @throws IllegalStateException if it does not
	 */
	protected void verifySorted(Set<Conditional> s) {
		if (debugLevel < 100) return;
		Iterator<Conditional> i = s.iterator();
		Conditional last = i.hasNext() ? i.next() : null;
		while (i.hasNext()) {
			Conditional c = i.next();
			if (last.compareTo(c) >= 0)
				throw new IllegalStateException("Not sorted: " + last + " before " + c);
			last = c;
		}
	}

	/**
	 * @return the distribution of the given variables alone
	 */
	public abstract Distribution marginalDistribution(Set<Variable> mvars);

	/**
	 * @return a map from each conditional of the product representation to
	 * its alpha value, or null if there is none
	 */
	public abstract Map<Conditional, Double> alphaValues();

	/**
	 * Sets this distribution to the one the given alpha values describe.
	 */
	public abstract void setAlphaValues(Map<Conditional, Double> alphaMap);

	/**
	 * @return the entropy in bits
	 */
	public abstract double entropy();

	/**
	 * @return the relative entropy in bits from the distribution before the
	 * last revision
	 */
	public abstract double relativeEntropy();
}
