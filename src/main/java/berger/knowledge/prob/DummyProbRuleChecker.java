package berger.knowledge.prob;

import berger.logic.Conditional;
import berger.logic.Proposition;

import java.util.Collection;

/**
 * A rule checker that accepts every set of probabilistic rules.
 */
public class DummyProbRuleChecker {

	/**
	 * @param rules the rules to check
	 * @param impossible the part already known to be impossible
	 * @return true if the rules may be used for a revision; always true here
	 */
	public boolean check(Collection<Conditional> rules, Proposition impossible) {
		return true;
	}
}
