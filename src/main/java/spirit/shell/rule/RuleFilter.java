package spirit.shell.rule;

/**
 * Decides which rules a rule table hides.
 */
public interface RuleFilter
{
	/**
	 * @return true if the rule with this knowledge base index is hidden
	 */
	public boolean ruleFiltered(int ruleIndex);

	/**
	 * @return whether rules are also filtered by the selected variable or value
	 */
	public boolean isVarFilterActive();
}
