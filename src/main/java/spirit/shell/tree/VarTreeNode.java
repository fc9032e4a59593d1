package spirit.shell.tree;

import fenratec.graph.ZoomDefiner;

import spirit.Variable;
import spirit.shell.ShellKBase;

/**
 * Tree node for one variable in the knowledge window and the group trees; its children are
 * ValueTreeNodes. The behaviour is that of DepVarTreeNode.
 */
public class VarTreeNode extends DepVarTreeNode {

	private static final long serialVersionUID = 1L;

	public VarTreeNode(ZoomDefiner zoomDefiner, ShellKBase skb, Variable var) {
		super(zoomDefiner, skb, var);
	}

	public void addValue(int valueIndex) {
		add(new ValueTreeNode(getZoomDefiner(), skb, getVar(), valueIndex));
	}
}
