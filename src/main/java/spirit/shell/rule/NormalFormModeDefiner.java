package spirit.shell.rule;

/**
 * Tells a rule table whether rules are shown in normal form.
 */
public interface NormalFormModeDefiner
{
	public boolean isNormalForm();
}
