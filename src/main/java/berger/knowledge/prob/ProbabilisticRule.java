package berger.knowledge.prob;

import berger.logic.Conditional;

/**
 * A valued conditional read as a probabilistic rule.
 */
public class ProbabilisticRule extends Conditional {

	private static final long serialVersionUID = 1L;

	public ProbabilisticRule(Conditional c) {
		super(c, c.valuation);
	}

	/**
	 * @return true if every distribution satisfies this rule: its antecedent is
	 * impossible, or it has probability 1 and cannot be contradicted, or
	 * probability 0 and cannot be fulfilled
	 */
	public boolean isTrivial() {
		if (antecedent.isFalse()) return true;
		if (valuation == 1 && getContradicting().isFalse()) return true;
		return valuation == 0 && getFulfilling().isFalse();
	}
}
