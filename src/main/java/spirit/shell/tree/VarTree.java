package spirit.shell.tree;

import java.io.File;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreePath;

import spirit.shell.MessageDisplay;
import spirit.shell.SPIRITshell;
import spirit.shell.ShellKBase;

/**
 * The knowledge window's tree: one root per loaded knowledge base, each holding its variables and
 * values as in DepVarTree. Selecting a node of a knowledge base selects that knowledge base in the
 * shell.
 */
public class VarTree extends DepVarTree {

	private static final long serialVersionUID = 1L;

	private VarTreeRootNode current;

	public VarTree(MessageDisplay md) {
		super(new VarTreeModel(md), null, null);
		setRootVisible(false);
	}

	private VarTreeModel getVarTreeModel() {
		return (VarTreeModel) getModel();
	}

	/** Adds a knowledge base with its variables as a new root and selects it. */
	public void addKnowledge(ShellKBase skb, File file) {
		VarTreeRootNode root = new VarTreeRootNode(null, skb, file);
		for (int i = 0; i < skb.getVarCount(); i++)
			root.addDepVarTreeNode(skb.getVar(i));
		getVarTreeModel().addKnowledge(root);
		register(skb);
		TreePath path = new TreePath(root.getPath());
		expandPath(path);
		for (int i = 0; i < root.getChildCount(); i++)
			expandPath(path.pathByAddingChild(root.getChildAt(i)));
		// the selection selects the knowledge base (valueChanged)
		setSelectionPath(path);
	}

	/** Removes the root of a knowledge base, e.g. when it is closed. */
	public void removeKnowledge(ShellKBase skb) {
		VarTreeRootNode root = getVarTreeRootNode(skb);
		if (root == null) return;
		skb.removeEvidenceListener(this);
		skb.removeProbListener(this);
		skb.removeVarSelectionListener(this);
		if (root == current) current = null;
		getVarTreeModel().removeKnowledge(root);
	}

	public VarTreeRootNode getVarTreeRootNode(ShellKBase skb) {
		DepVarTreeRootNode root = (DepVarTreeRootNode) getModel().getRoot();
		for (int i = 0; i < root.getChildCount(); i++) {
			VarTreeRootNode node = (VarTreeRootNode) root.getChildAt(i);
			if (node.getKBase() == skb) return node;
		}
		return null;
	}

	/** @return the root of the selected knowledge base, or null */
	public VarTreeRootNode getCurrentVarTreeRootNode() {
		return current;
	}

	/**
	 * Makes the knowledge base of this root the selected one: the previous one is unselected, the
	 * tool bar is restored and the listeners of the knowledge base learn about the selection.
	 */
	private void selectKnowledge(VarTreeRootNode root) {
		if (root == current) return;
		VarTreeRootNode old = current;
		current = root;
		skb = root.getKBase();
		getVarTreeModel().setCurrent(root);
		if (old != null) old.getKBase().processKnowUnselected(old.getKBase());
		SPIRITshell.setToolBarEnable(true);
		skb.processKnowSelected(skb);
	}

	public void valueChanged(TreeSelectionEvent e) {
		TreePath path = e.getNewLeadSelectionPath();
		if (path != null && path.getPathCount() > 1)
			selectKnowledge((VarTreeRootNode) path.getPathComponent(1));
		if (skb != null) super.valueChanged(e);
	}
}
