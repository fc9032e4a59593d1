package spirit.event;

import spirit.Rule;

/**
 * Told when a rule has been activated or deactivated.
 */
public interface RuleActivityListener
{
	public void ruleActivityChanged(Rule rule);
}
