package spirit.shell.event;

import java.util.EventListener;

import spirit.Rule;

/**
 * Told when the selected rule changes.
 */
public interface RuleSelectionListener extends EventListener
{
	public void ruleSelected(Rule rule);

	public void ruleUnselected(Rule rule);
}
