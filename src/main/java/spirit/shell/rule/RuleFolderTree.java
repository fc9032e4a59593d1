package spirit.shell.rule;

import javax.swing.JTree;

/**
 * Skeleton of the tree of rule folders; the rule window issue fills it.
 */
public class RuleFolderTree extends JTree
{
	private static final long serialVersionUID = 1L;

	public void selectRootFolder()
	{
		setSelectionRow(0);
	}
}
