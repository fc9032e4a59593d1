package spirit.shell.rule;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

import spirit.RuleFolder;

/**
 * The tree of the rule folders of a knowledge base: the root folder with the evaluation
 * (evidence) folder and the user's folders below it. Each folder shows its name and the number
 * of its rules.
 */
public class RuleFolderTree extends JTree
{
	private static final long serialVersionUID = 1L;

	public RuleFolderTree(RuleFolder root)
	{
		super(new DefaultTreeModel(root));
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		setCellRenderer(new DefaultTreeCellRenderer()
		{
			private static final long serialVersionUID = 1L;

			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
			boolean expanded, boolean leaf, int row, boolean hasFocus)
			{
				super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
				RuleFolder folder = (RuleFolder) value;
				int count = folder.getTotalRuleCount();
				if (folder.isRoot())
					count -= ((RuleFolder) folder.getChildAt(0)).getTotalRuleCount();
				setText((folder.isRoot() ? "Rules" : folder.getName()) + " (" + count + ")");
				setIcon(folder.getIcon(expanded));
				return this;
			}
		});
	}

	/** @return the selected folder, or null */
	public RuleFolder getSelectedFolder()
	{
		return getSelectionPath() == null ? null : (RuleFolder) getSelectionPath().getLastPathComponent();
	}

	public void selectRootFolder()
	{
		setSelectionRow(0);
	}
}
