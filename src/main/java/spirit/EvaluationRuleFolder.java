package spirit;

/**
 * The folder of evidence (evaluation) rules, always child 0 of the root folder.
 */
public class EvaluationRuleFolder extends RuleFolder
{
	private static final long serialVersionUID=1L;

	EvaluationRuleFolder()
	{
		super("Evidence");
		icon.text="E";
	}
}
