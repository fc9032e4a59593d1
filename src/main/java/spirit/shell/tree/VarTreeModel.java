package spirit.shell.tree;

import javax.swing.tree.TreePath;

import spirit.event.ShowUtilsListener;
import spirit.event.VarEditEvent;
import spirit.event.VarEditListener;
import spirit.shell.MessageDisplay;

/**
 * The knowledge window's tree model: below a hidden root, one VarTreeRootNode per knowledge base.
 * Events and edits are handled as in DepVarTreeModel, for the knowledge base they concern.
 */
class VarTreeModel extends DepVarTreeModel {

	private static final long serialVersionUID = 1L;

	/** The knowledge base whose event or edit is being handled. */
	private VarTreeRootNode current;

	VarTreeModel(MessageDisplay md) {
		super(new DepVarTreeRootNode(null, null), null, md);
	}

	void addKnowledge(final VarTreeRootNode kbRoot) {
		DepVarTreeRootNode root = (DepVarTreeRootNode) getRoot();
		root.add(kbRoot);
		nodesWereInserted(root, new int[] { root.getChildCount() - 1 });
		// one listener per knowledge base, so that an event is handled below its own root
		class KnowListener implements VarEditListener, ShowUtilsListener {
			public void varEdited(VarEditEvent e) {
				setCurrent(kbRoot);
				VarTreeModel.this.varEdited(e);
			}

			public void showUtilsChanged() {
				VarTreeModel.this.showUtilsChanged();
			}
		}
		KnowListener l = new KnowListener();
		kbRoot.getKBase().addVarEditListener(l);
		kbRoot.getKBase().addShowUtilsListener(l);
	}

	void removeKnowledge(VarTreeRootNode kbRoot) {
		DepVarTreeRootNode root = (DepVarTreeRootNode) getRoot();
		int index = root.getIndex(kbRoot);
		if (index >= 0) {
			root.remove(index);
			nodesWereRemoved(root, new int[] { index }, new Object[] { kbRoot });
		}
	}

	void setCurrent(VarTreeRootNode kbRoot) {
		current = kbRoot;
		skb = kbRoot.getKBase();
	}

	DepVarTreeRootNode getDepVarTreeRootNode() {
		return current;
	}

	public void valueForPathChanged(TreePath path, Object newValue) {
		if (path.getPathCount() > 2) {
			setCurrent((VarTreeRootNode) path.getPathComponent(1));
			super.valueForPathChanged(path, newValue);
		}
	}
}
