package spirit.shell.rule;

import javax.swing.JPanel;
import javax.swing.JTextField;

import spirit.shell.ShellKBase;

/**
 * Skeleton of the rule editor; the rule window issue fills it.
 */
public class RuleEditorWindow extends JPanel
{
	private static final long serialVersionUID = 1L;

	private StringEditPanel stringPanel = new StringEditPanel(true);

	public RuleEditorWindow(ShellKBase skb, boolean showPreProb)
	{
	}

	public StringEditPanel getStringPanel()
	{
		return stringPanel;
	}

	public class StringEditPanel extends JPanel
	{
		private static final long serialVersionUID = 1L;

		public JTextField ruleEditField = new JTextField();
		public JTextField preProbEditField = new JTextField();
		public JTextField infoEditField = new JTextField();

		public StringEditPanel(boolean showPreProb)
		{
		}
	}
}
