/*
 * Shows a knowledge base's LEG forest as a tree and, for the selected LEG node, two variable
 * groups A and B with their transinformation. Selection changes and group edits are passed on to
 * the ShellKBase. The knowledge base reports back through the public callbacks addNodeToGroupA/B,
 * setTransinformation and probsChanged. setKBase moves the window's listeners from the old
 * knowledge base to the new one and rebuilds the tree through update. Group trees are built lazily
 * per LEG node in showLEG and cached in groupTrees until the next update. The buttons and
 * addToGroup act only on selected, and do nothing while it is null.
 */
package spirit.shell.structure;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import spirit.LEG;
import spirit.LEGForest;
import spirit.Variable;
import spirit.event.GroupVarEditListener;
import spirit.event.ProbListener;
import spirit.event.ShowUtilsListener;
import spirit.event.VarEditListener;
import spirit.shell.MessageDisplay;
import spirit.shell.ShellKBase;
import spirit.shell.event.GroupSelectionListener;
import spirit.shell.event.TransinformationListener;
import spirit.shell.rule.RuleTableWindow;
import spirit.shell.tree.VarTreeNode;

/**
 * The structure window: the tree of the LEGs of the selected knowledge base, and for the
 * selected LEG two groups A and B of its variables with the transinformation between them. A
 * LEG's rules open in a rule table window of their own.
 */
public class StructureWindow extends JInternalFrame implements TreeSelectionListener,
	GroupSelectionListener, TransinformationListener, ActionListener, ProbListener
{
	private static final long serialVersionUID = 1L;

	/**
	 * Passed on to each group tree and rule table window this window creates.
	 */
	private MessageDisplay md;
	private ShellKBase skb;
	/** the LEGs shown; a rebuild makes a new forest */
	private LEGForest forest;
	private JTree legTree = new JTree(new DefaultMutableTreeNode());
	/**
	 * The LEG node whose groups are shown; null whenever no LEG is shown.
	 */
	private LEGTreeNode selected;
	/** The group trees A and B of each LEG node shown so far. */
	private HashMap groupTrees = new HashMap();
	private JScrollPane groupPaneA = new JScrollPane();
	private JScrollPane groupPaneB = new JScrollPane();
	private JComboBox varBox = new JComboBox();
	private JButton addAButton = new JButton("To A");
	private JButton addBButton = new JButton("To B");
	private JButton removeButton = new JButton("Remove");
	private JButton rulesButton = new JButton("Rules");
	private JLabel transinformationLabel = new JLabel();

	public StructureWindow(MessageDisplay md)
	{
		// Resizable, maximizable and iconifiable, but not closable.
		super("Structure", true, false, true, true);
		this.md = md;
		// The hidden root only collects the forest's roots; root handles keep those top-level LEGs
		// expandable.
		legTree.setRootVisible(false);
		legTree.setShowsRootHandles(true);
		legTree.addTreeSelectionListener(this);
		// a double click on a LEG opens its rules
		legTree.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// Only a click on a row counts, so a double click on empty space opens nothing;
				// the first click of the pair has already made that row the selected node.
				if (e.getClickCount() == 2 && legTree.getPathForLocation(e.getX(), e.getY()) != null)
				{
					openRules();
				}
			}
		});
		groupPaneA.setBorder(BorderFactory.createTitledBorder("Group A"));
		groupPaneB.setBorder(BorderFactory.createTitledBorder("Group B"));
		JPanel groups = new JPanel(new GridLayout(1, 2));
		groups.add(groupPaneA);
		groups.add(groupPaneB);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
		buttons.add(varBox);
		buttons.add(addAButton);
		buttons.add(addBButton);
		buttons.add(removeButton);
		JPanel right = new JPanel(new BorderLayout());
		right.add("North", buttons);
		right.add("Center", groups);
		right.add("South", transinformationLabel);
		JPanel left = new JPanel(new BorderLayout());
		left.add("Center", new JScrollPane(legTree));
		left.add("South", rulesButton);
		varBox.setToolTipText("A variable of the selected LEG");
		// Fixes the combo box width so that it doesn't change with the names of the current LEG's
		// variables.
		varBox.setPrototypeDisplayValue("Variable name");
		addAButton.setToolTipText("Adds the variable to group A");
		addBButton.setToolTipText("Adds the variable to group B");
		removeButton.setToolTipText("Removes the variables selected in the groups");
		rulesButton.setToolTipText("Shows the rules of the selected LEG in a window of their own");
		addAButton.addActionListener(this);
		addBButton.addActionListener(this);
		removeButton.addActionListener(this);
		rulesButton.addActionListener(this);
		getContentPane().add("Center", new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, right));
		// Starts with every button disabled and the hint text shown, as no knowledge base is set
		// yet.
		showLEG(null);
	}

	/** Shows the LEGs of a knowledge base (null: none). */
	public void setKBase(ShellKBase skb)
	{
		if (this.skb != null)
		{
			this.skb.removeGroupSelectionListener(this);
			this.skb.removeTransinformationListener(this);
			this.skb.removeProbListener(this);
		}
		// Runs while this.skb is still the old knowledge base, so the cached group tree models are
		// removed from its listener lists, not from the new one's.
		update();
		this.skb = skb;
		if (skb != null)
		{
			skb.addGroupSelectionListener(this);
			skb.addTransinformationListener(this);
			skb.addProbListener(this);
		}
		// Second pass builds the tree from the new knowledge base, or an empty tree for null.
		update();
	}

	/** Builds the LEG tree anew, e.g. after a rebuild; the groups start empty. */
	public void update()
	{
		// Unregisters each cached group tree's model from the three listener lists of the
		// knowledge base, so no dropped tree keeps receiving its events.
		Iterator it = groupTrees.values().iterator();
		while (it.hasNext())
		{
			GroupTree[] trees = (GroupTree[]) it.next();
			for (int i = 0; i < trees.length; i++)
			{
				Object model = trees[i].getModel();
				skb.removeShowUtilsListener((ShowUtilsListener) model);
				skb.removeVarEditListener((VarEditListener) model);
				skb.removeGroupVarEditListener((GroupVarEditListener) model);
			}
		}
		groupTrees.clear();
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		// forest stays null while there is no knowledge base; probsChanged reads it only when skb
		// is set.
		forest = skb == null ? null : skb.getLEGForest();
		if (skb != null)
		{
			LEG[] legs = forest.getRoots();
			for (int i = 0; i < legs.length; i++)
			{
				root.add(new LEGTreeNode(skb, legs[i]));
			}
		}
		// Cleared before the new model is set, so a selection event caused by the model change
		// finds no node of the old forest to report as unselected.
		selected = null;
		legTree.setModel(new DefaultTreeModel(root));
		// getRowCount grows as rows expand, so the loop also reaches the newly shown children. For
		// example, two roots with one child each start as 2 rows; expanding row 0 makes 3, and all
		// 4 end up expanded.
		for (int i = 0; i < legTree.getRowCount(); i++)
		{
			legTree.expandRow(i);
		}
		showLEG(null);
	}

	/** After a rebuild or a new variable the tree shows the new LEGs. */
	public void probsChanged()
	{
		// Rebuilds when the knowledge base hands out another forest object, or when its root count
		// no longer matches the tree's top-level rows.
		if (skb != null && (skb.getLEGForest() != forest
		|| forest.getRoots().length != legTree.getModel().getChildCount(legTree.getModel().getRoot())))
		{
			update();
		}
	}

	public void valueChanged(TreeSelectionEvent e)
	{
		// The new lead path is null when the selection is cleared, which shows no LEG.
		TreePath path = e.getNewLeadSelectionPath();
		LEGTreeNode legNode = path == null ? null : (LEGTreeNode) path.getLastPathComponent();
		if (selected != null)
		{
			// The previous node is reported with its groups before showLEG replaces selected.
			skb.processStructureNodeUnselected(selected, selected.getGroupA(), selected.getGroupB());
		}
		showLEG(legNode);
		if (legNode != null)
		{
			// Called after showLEG has cleared the label, so a transinformation reported during
			// the computation is not overwritten.
			skb.processStructureNodeSelected(legNode);
			skb.computeTransinformation(legNode);
		}
	}

	/** Shows the groups and variables of a LEG (null: none). */
	private void showLEG(LEGTreeNode legNode)
	{
		selected = legNode;
		varBox.removeAllItems();
		GroupTree[] trees = null;
		if (legNode != null)
		{
			LEG leg = legNode.getLEG();
			for (int i = 0; i < leg.getVarCount(); i++)
			{
				// The combo box lists the LEG's variables in their index order.
				varBox.addItem(leg.getVar(i));
			}
			// Keyed by the node object, so groups survive reselecting a LEG until update clears
			// the cache.
			trees = (GroupTree[]) groupTrees.get(legNode);
			if (trees == null)
			{
				trees = new GroupTree[] { new GroupTree(skb, legNode.getGroupA(), md),
					new GroupTree(skb, legNode.getGroupB(), md) };
				groupTrees.put(legNode, trees);
			}
		}
		// A null view empties the pane when no LEG is shown.
		groupPaneA.setViewportView(trees == null ? null : trees[0]);
		groupPaneB.setViewportView(trees == null ? null : trees[1]);
		boolean able = legNode != null;
		addAButton.setEnabled(able);
		addBButton.setEnabled(able);
		removeButton.setEnabled(able);
		rulesButton.setEnabled(able);
		transinformationLabel.setText(able ? "" : "Select a LEG to see its groups and rules.");
	}

	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		// May be null when the LEG has no variables; the add branches check this.
		Variable var = (Variable) varBox.getSelectedItem();
		if (selected == null)
		{
			return;
		}
		if (source == addAButton && var != null)
		{
			// The request goes to the knowledge base rather than straight into the group trees.
			skb.processAddNodeToGroupA(var);
		} else if (source == addBButton && var != null)
		{
			skb.processAddNodeToGroupB(var);
		} else if (source == removeButton)
		{
			GroupTree[] trees = (GroupTree[]) groupTrees.get(selected);
			for (int i = 0; i < trees.length; i++)
			{
				TreePath[] paths = trees[i].getSelectionPaths();
				for (int j = 0; paths != null && j < paths.length; j++)
				{
					// Component 1 is the child of the group root. Selecting a value node therefore
					// removes its whole variable. A variable selected together with one of its
					// values is passed twice.
					Object node = paths[j].getPathComponent(1);
					skb.removeVarFromGroup(((VarTreeNode) node).getVar(), selected);
				}
			}
			// Computed once, after every removal from both groups.
			skb.computeTransinformation(selected);
		} else if (source == rulesButton)
		{
			openRules();
		}
	}

	/** Opens the rules of the selected LEG in a rule table window. */
	public RuleTableWindow openRules()
	{
		if (selected == null)
		{
			return null;
		}
		// The title uses the node's own text.
		RuleTableWindow window = new RuleTableWindow(skb, md, new LEGRuleFilter(selected.getLEG()),
			"Rules of LEG " + selected);
		JDesktopPane desktop = getDesktopPane();
		// Opens 40 pixels right of and 120 above this frame, with y clamped at 0. For example, y =
		// 80 gives 0.
		window.setBounds(getX() + 40, Math.max(0, getY() - 120), 500, 250);
		desktop.add(window);
		window.setVisible(true);
		desktop.setSelectedFrame(window);
		window.toFront();
		return window;
	}

	public void addNodeToGroupA(Variable var)
	{
		addToGroup(var, true);
	}

	public void addNodeToGroupB(Variable var)
	{
		addToGroup(var, false);
	}

	/**
	 * Adds a variable of the selected LEG to group A or B, unless it is in one of them already.
	 */
	private void addToGroup(Variable var, boolean a)
	{
		// Keeps the groups disjoint: a variable already in A or B is not added again to either.
		if (selected == null || selected.getGroupA().isVarChild(var)
			|| selected.getGroupB().isVarChild(var))
		{
			return;
		}
		// The cache entry exists because showLEG created it when this node became selected.
		GroupTree tree = ((GroupTree[]) groupTrees.get(selected))[a ? 0 : 1];
		GroupTreeRootNode root = a ? selected.getGroupA() : selected.getGroupB();
		root.add(new GroupTreeNode(skb, var));
		((DefaultTreeModel) tree.getModel()).nodesWereInserted(root, new int[] { root.getChildCount() - 1 });
		tree.expandRootNode(true);
		tree.setExpanded(true);
		// Told after the node is in its root, so the groups passed along already contain the
		// variable.
		skb.addVarToGroup(var, selected, selected.getGroupA(), selected.getGroupB());
		skb.computeTransinformation(selected);
	}

	public void setTransinformation(double value)
	{
		// The value is printed as Java formats a double, e.g. 0.5 gives "0.5 bits".
		transinformationLabel.setText("Transinformation of A and B: " + value + " bits");
	}
}
