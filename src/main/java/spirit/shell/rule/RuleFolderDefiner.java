package spirit.shell.rule;

import spirit.RuleFolder;

/**
 * Tells a rule table which rule folder is selected.
 */
public interface RuleFolderDefiner
{
	/**
	 * @return the selected folder, or null if there is none
	 */
	public RuleFolder getSelectedRuleFolder();

	/**
	 * @return the folder of the evaluation rules, or null if there is none
	 */
	public RuleFolder getEvaluationRuleFolder();
}
