package spirit.shell.structure;

import javax.swing.tree.DefaultMutableTreeNode;

import spirit.LEG;
import spirit.Variable;
import spirit.shell.ShellKBase;
import spirit.shell.tree.VarTreeNode;

/**
 * Node of the structure window's LEG tree: one LEG, its child LEGs as children, and the two
 * variable groups A and B whose transinformation is computed on this LEG.
 */
public class LEGTreeNode extends DefaultMutableTreeNode
{
	private static final long serialVersionUID = 1L;

	private LEG leg;
	private GroupTreeRootNode groupA;
	private GroupTreeRootNode groupB;

	public LEGTreeNode(ShellKBase skb, LEG leg)
	{
		this.leg = leg;
		groupA = new GroupTreeRootNode(skb, this);
		groupB = new GroupTreeRootNode(skb, this);
		for (int i = 0; i < leg.getChildCount(); i++)
		{
			add(new LEGTreeNode(skb, leg.getChildAt(i)));
		}
	}

	public LEG getLEG()
	{
		return leg;
	}

	public GroupTreeRootNode getGroupA()
	{
		return groupA;
	}

	public GroupTreeRootNode getGroupB()
	{
		return groupB;
	}

	/** @return the variables of group A (a) or B */
	public Variable[] getGroupVars(boolean a)
	{
		GroupTreeRootNode group = a ? groupA : groupB;
		Variable[] vars = new Variable[group.getChildCount()];
		for (int i = 0; i < vars.length; i++)
		{
			vars[i] = ((VarTreeNode) group.getChildAt(i)).getVar();
		}
		return vars;
	}

	public String toString()
	{
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < leg.getVarCount(); i++)
		{
			s.append(i == 0 ? "" : ", ").append(leg.getVar(i).getName());
		}
		return s.toString();
	}
}
