package spirit.shell.rule;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import spirit.Rule;
import spirit.RuleFolder;
import spirit.event.RuleEditListener;
import spirit.shell.MainPanel;
import spirit.shell.MessageDisplay;
import spirit.shell.ShellKBase;

/**
 * The left part of the rule window: the tree of rule folders. The selected folder decides which
 * rules the table shows (the folder and its sub-folders; the root shows all rules outside the
 * evaluation folder). A right click offers new, renamed and deleted folders and a rule table of
 * the folder in a window of its own.
 */
public class RuleSelector extends JPanel implements TreeSelectionListener, RuleEditListener
{
	private static final long serialVersionUID = 1L;

	private ShellKBase skb;
	private MessageDisplay md;
	private RuleTablePanel ruleTablePanel;
	private RuleFolderTree ruleFolderTree;
	private MainPanel mainPanel;

	public RuleSelector(ShellKBase skb, MessageDisplay md, RuleTablePanel ruleTablePanel)
	{
		super(new BorderLayout());
		this.skb = skb;
		this.md = md;
		this.ruleTablePanel = ruleTablePanel;
		ruleFolderTree = new RuleFolderTree(skb.getRuleFolderTree());
		// the rule window builds the table once it holds this selector
		ruleFolderTree.selectRootFolder();
		ruleFolderTree.addTreeSelectionListener(this);
		add("Center", new JScrollPane(ruleFolderTree));
		setPreferredSize(new Dimension(150, 100));
		skb.addRuleEditListener(this);
	}

	public RuleFolder getSelectedRuleFolder()
	{
		RuleFolder folder = ruleFolderTree.getSelectedFolder();
		return folder == null ? skb.getRuleFolderTree() : folder;
	}

	public RuleFolder getEvaluationRuleFolder()
	{
		return (RuleFolder) skb.getRuleFolderTree().getChildAt(0);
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

	/** @return whether the rule lies outside the selected folder's part of the tree */
	public boolean ruleFiltered(int ruleIndex)
	{
		return filtered(ruleIndex, getSelectedRuleFolder());
	}

	/** @return whether the rule is hidden when the root folder is selected */
	public boolean ruleFilteredRoot(int ruleIndex)
	{
		return filtered(ruleIndex, skb.getRuleFolderTree());
	}

	private boolean filtered(int ruleIndex, RuleFolder selected)
	{
		RuleFolder folder = skb.getRule(ruleIndex).getFolder();
		if (folder == null)
			folder = skb.getRuleFolderTree();
		if (selected.isRoot() && getEvaluationRuleFolder().isNodeDescendant(folder))
			return true;
		return !selected.isNodeDescendant(folder);
	}

	/**
	 * Lets a right click on a folder open its pop-up menu; a rule table of its own goes to the
	 * main panel.
	 */
	public void setRuleSelectorMouseListener(MainPanel mainPanel)
	{
		this.mainPanel = mainPanel;
		ruleFolderTree.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				popup(e);
			}

			public void mouseReleased(MouseEvent e)
			{
				popup(e);
			}
		});
	}

	private void popup(MouseEvent e)
	{
		TreePath path = ruleFolderTree.getPathForLocation(e.getX(), e.getY());
		if (!e.isPopupTrigger() || path == null)
			return;
		ruleFolderTree.setSelectionPath(path);
		final RuleFolder folder = (RuleFolder) path.getLastPathComponent();
		final boolean fixed = folder.isRoot() || folder == getEvaluationRuleFolder();
		JPopupMenu menu = new JPopupMenu();
		ActionListener al = new ActionListener()
		{
			public void actionPerformed(ActionEvent a)
			{
				folderAction(a.getActionCommand(), folder);
			}
		};
		String[] items = { "New folder", "Rename folder", "Delete folder", "Show in own window" };
		for (int i = 0; i < items.length; i++)
		{
			JMenuItem item = new JMenuItem(items[i]);
			item.addActionListener(al);
			item.setEnabled(!fixed || i == 0 || i == 3);
			menu.add(item);
		}
		menu.show(ruleFolderTree, e.getX(), e.getY());
	}

	private void folderAction(String command, final RuleFolder folder)
	{
		DefaultTreeModel model = (DefaultTreeModel) ruleFolderTree.getModel();
		if (command.startsWith("New"))
		{
			String name = JOptionPane.showInputDialog(this, "Name of the new folder:", "Folder");
			if (name == null)
				return;
			RuleFolder child = folder.createChild(name);
			model.nodesWereInserted(folder, new int[] { folder.getIndex(child) });
			ruleFolderTree.setSelectionPath(new TreePath(child.getPath()));
		} else if (command.startsWith("Rename"))
		{
			String name = JOptionPane.showInputDialog(this, "New name of the folder:", folder.getName());
			if (name == null)
				return;
			folder.setName(name);
			model.nodeChanged(folder);
		} else if (command.startsWith("Delete"))
		{
			// its rules move to the parent folder
			RuleFolder parent = folder.getParentFolder();
			parent.remove(folder);
			model.nodeStructureChanged(parent);
			ruleFolderTree.setSelectionPath(new TreePath(parent.getPath()));
		} else
		{
			RuleTableWindow w = new RuleTableWindow(skb, md, new RuleFilter()
			{
				public boolean ruleFiltered(int ruleIndex)
				{
					return filtered(ruleIndex, folder);
				}

				public boolean isVarFilterActive()
				{
					return false;
				}
			}, "Rules of " + (folder.isRoot() ? "all folders" : folder.getName()));
			mainPanel.addFrame(w);
		}
	}

	/** A new folder selection refills the rule table. */
	public void valueChanged(TreeSelectionEvent e)
	{
		ruleTablePanel.build();
	}

	private void folderCountsChanged()
	{
		ruleFolderTree.repaint();
	}

	public void ruleAdded(Rule rule)
	{
		folderCountsChanged();
	}

	public void ruleChanged(Rule rule)
	{
		folderCountsChanged();
	}

	public void ruleDeleted(Rule[] rules)
	{
		folderCountsChanged();
	}

	public void ruleChangeUnDone()
	{
		folderCountsChanged();
	}

	public void rulePreProbChanged(Rule rule)
	{
	}

	public void rulesSwapped(int ruleIndex0, int ruleIndex1)
	{
	}
}
