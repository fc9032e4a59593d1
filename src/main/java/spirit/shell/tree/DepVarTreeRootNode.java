/*
 * Root of the dependency tree, with one DepVarTreeNode child per variable. It adds and removes
 * those children and fires the insert and remove events on the model that DepVarTreeModel passes
 * in.
 */
package spirit.shell.tree;

import fenratec.graph.ZoomDefiner;

import javax.swing.tree.DefaultTreeModel;

import spirit.Variable;
import spirit.shell.ShellKBase;

public class DepVarTreeRootNode extends DepZoomableTreeNode {

	private static final long serialVersionUID = 1L;

	private ShellKBase skb;

	public DepVarTreeRootNode(ZoomDefiner zoomDefiner, ShellKBase skb) {
		super(zoomDefiner);
		this.skb = skb;
	}

	protected int addDepVarTreeNode(Variable var) {
		add(new DepVarTreeNode(getZoomDefiner(), skb, var));
		// The new child is appended last, so its index is the child count minus one.
		return getChildCount() - 1;
	}

	protected ShellKBase getKBase() { 
		return skb;
	}

	public void varAdded(Variable var, DefaultTreeModel model) {
		int[] indices = new int[]{addDepVarTreeNode(var)};
		model.nodesWereInserted(this, indices);
	}

	public void varDeleted(Variable var, DefaultTreeModel model) {

		int index = -1;
		// Linear search by object identity. A variable with no node leaves the tree unchanged and
		// fires no event.
		for (int i = 0; i < getChildCount(); ++i) {
			DepVarTreeNode node = (DepVarTreeNode)getChildAt(i);
			if (node.getVar() == var) {
				index = i;
				break;
			}
		}

		if (index >= 0) {
			int[] indices = new int[]{index};
			// The child is captured before remove, because nodesWereRemoved must be given the
			// removed object.
			Object[] elements = new Object[]{getChildAt(index)};
			remove(index);
			model.nodesWereRemoved(this, indices, elements);
		}
	}

	public void varMoved(Variable var, int ind, DefaultTreeModel model) {
	}
}
