package spirit.shell.rule;

import javax.swing.JPanel;

import spirit.RuleFolder;
import spirit.shell.MainPanel;
import spirit.shell.MessageDisplay;
import spirit.shell.ShellKBase;

/**
 * Skeleton of the rule folder selector (left part of the rule window); the rule window issue
 * fills it.
 */
public class RuleSelector extends JPanel
{
	private static final long serialVersionUID = 1L;

	private RuleFolderTree ruleFolderTree = new RuleFolderTree();

	public RuleSelector(ShellKBase skb, MessageDisplay md, RuleTablePanel ruleTablePanel)
	{
	}

	public RuleFolder getSelectedRuleFolder()
	{
		return null;
	}

	public RuleFolder getEvaluationRuleFolder()
	{
		return null;
	}

	public int[] getSelectedRuleRow()
	{
		return ruleFolderTree.getSelectionRows();
	}

	public void setSelectedRuleRows(int[] rows)
	{
		ruleFolderTree.setSelectionRows(rows);
	}

	public RuleFolderTree getRuleFolderTree()
	{
		return ruleFolderTree;
	}

	public boolean ruleFiltered(int ruleIndex)
	{
		return false;
	}

	public boolean ruleFilteredRoot(int ruleIndex)
	{
		return false;
	}

	public void setRuleSlectorMouseListener(MainPanel mainPanel)
	{
	}
}
