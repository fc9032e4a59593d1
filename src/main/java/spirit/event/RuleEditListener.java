package spirit.event;

import spirit.Rule;

/**
 * Told when rules are added, changed, deleted or swapped.
 */
public interface RuleEditListener
{
	public void ruleAdded(Rule rule);

	public void ruleChanged(Rule rule);

	public void ruleDeleted(Rule[] rule);

	public void ruleChangeUnDone();

	public void rulePreProbChanged(Rule rule);

	public void rulesSwapped(int ruleIndex0,int ruleIndex1);
}
