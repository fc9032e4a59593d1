package spirit.shell.tree;

import fenratec.graph.ZoomDefiner;

import spirit.Variable;
import spirit.shell.ShellKBase;

/**
 * Tree node for one value in the knowledge window and the group trees. The behaviour is that of
 * DepValueTreeNode.
 */
public class ValueTreeNode extends DepValueTreeNode {

	private static final long serialVersionUID = 1L;

	public ValueTreeNode(ZoomDefiner zoomDefiner, ShellKBase skb, Variable var, int valueIndex) {
		super(zoomDefiner, skb, var, valueIndex);
	}
}
