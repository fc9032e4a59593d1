package spirit;

import java.util.Vector;

/**
 * A local event group: a probability table over a clique of variables, a node of the LEG
 * forest, holding the rules that are learned in it.
 */
public class LEG extends ProbTable
{
	/** the rules assigned to this LEG */
	private Vector<Rule> rules=new Vector<Rule>();

	LEG(Variable[] vars) throws KBE
	{
		super(vars,true);
	}

	void addRule(Rule rule)
	{
		rules.addElement(rule);
	}

	void deleteRule(Rule rule)
	{
		rules.removeElement(rule);
	}

	Vector getRules()
	{
		return(rules);
	}

	public int getRuleCount()
	{
		return(rules.size());
	}

	public int getRuleIndex(int index)
	{
		return(rules.elementAt(index).getIndex());
	}

	/** set while evidence collected in this subtree changed it */
	private boolean changed=false;

	private LEG(LEG base,VarList nvl,boolean withoutEvidence)
	{
		super(base,nvl,withoutEvidence);
		if(withoutEvidence&&base.copyP!=null) System.arraycopy(base.copyP,0,p,0,p.length);
	}

	/**
	 * Copies the subtree with its separators onto the variables of nvl; the rules are linked
	 * anew by the forest.
	 */
	LEG clone(VarList nvl,RuleList nrl,boolean withoutEvidence) throws KBE
	{
		LEG leg=new LEG(this,nvl,withoutEvidence);
		leg.neighbors.addElement(null);
		for(int i=1;i<neighbors.size();i++)
		{
			Separator sep=(Separator)neighbors.elementAt(i);
			Separator s=sep.clone(nvl,withoutEvidence);
			LEG child=((LEG)sep.getAdjacentProbTable(1)).clone(nvl,nrl,withoutEvidence);
			s.neighbors.addElement(leg);
			s.neighbors.addElement(child);
			child.neighbors.setElementAt(s,0);
			leg.neighbors.addElement(s);
		}
		return(leg);
	}

	/**
	 * The parent LEG (through the separator in neighbor 0), or null at a root.
	 */
	ProbTable getParent()
	{
		ProbTable sep=isRoot()?null:(ProbTable)neighbors.elementAt(0);
		return(sep==null?null:sep.getAdjacentProbTable(0));
	}

	public int getChildCount()
	{
		return(Math.max(0,neighbors.size()-1));
	}

	public LEG getChildAt(int index)
	{
		return((LEG)getAdjacentProbTable(index+1).getAdjacentProbTable(1));
	}

	/**
	 * Joins this LEG and other through a new separator over the variables they share.
	 */
	void linkTo(LEG other) throws KBE
	{
		Separator sep=new Separator(cut(other).toArray());
		addNeighbor(sep);
		sep.addNeighbor(this);
		sep.addNeighbor(other);
		other.addNeighbor(sep);
	}

	/**
	 * Dissolves the subtree into single LEGs, which are appended to legs.
	 */
	void isolate(Vector legs) throws KBE
	{
		legs.addElement(this);
		for(int i=0;i<getChildCount();i++)
			getChildAt(i).isolate(legs);
		neighbors.removeAllElements();
	}

	/**
	 * Appends the LEGs of the subtree to legs, which stays ordered by table size.
	 */
	void sortedList(Vector legs) throws KBE
	{
		int i=legs.size();
		while(i>0&&((LEG)legs.elementAt(i-1)).getTableSize()>getTableSize()) i--;
		legs.insertElementAt(this,i);
		for(int j=0;j<getChildCount();j++)
			getChildAt(j).sortedList(legs);
	}

	/**
	 * A new LEG over vars (a subset of this LEG's) with their marginal probabilities.
	 */
	LEG marginal(VarVector vars) throws KBE
	{
		LEG leg=new LEG(vars.toArray());
		int[] map=Separator.cellMap(this,leg);
		java.util.Arrays.fill(leg.p,0);
		for(int c=0;c<map.length;c++) leg.p[map[c]]+=p[c];
		return(leg);
	}

	/**
	 * Sums the variable out of the table.
	 */
	void deleteVar(Variable var) throws KBE
	{
		VarVector rest=new VarVector(this);
		rest.deleteVar(var);
		LEG m=marginal(rest);
		super.deleteVar(var);
		p=m.p;
		psik=new double[p.length];
	}

	void pack()
	{
		for(int i=0;i<rules.size();i++) rules.elementAt(i).invalidateIndexLists();
		for(int i=0;i<getChildCount();i++)
			getChildAt(i).pack();
	}

	/**
	 * After a change of this LEG: passes it on to all neighbours but from, recursively.
	 */
	void propagate(ProbTable from) throws KBE
	{
		for(int i=0;i<neighbors.size();i++)
		{
			Separator sep=(Separator)neighbors.elementAt(i);
			if(sep==null||sep==from) continue;
			sep.calibrate(i==0?0:1);
			((LEG)sep.getAdjacentProbTable(i==0?0:1)).propagate(sep);
		}
	}

	/**
	 * Collects the subtree into this LEG (children first).
	 */
	private void collect() throws KBE
	{
		for(int i=1;i<neighbors.size();i++)
		{
			Separator sep=(Separator)neighbors.elementAt(i);
			((LEG)sep.getAdjacentProbTable(1)).collect();
			sep.calibrate(0);
		}
	}

	/**
	 * Distributes this LEG into its subtree.
	 */
	private void distribute() throws KBE
	{
		for(int i=1;i<neighbors.size();i++)
		{
			Separator sep=(Separator)neighbors.elementAt(i);
			sep.calibrate(1);
			((LEG)sep.getAdjacentProbTable(1)).distribute();
		}
	}

	/**
	 * Sets the subtree to the distribution the alphas of its active rules give: uniform tables
	 * times the alpha factors, then calibrated and normed.
	 */
	void reinit() throws KBE
	{
		reset();
		multiplyAlphas();
		collect();
		distribute();
		normTree();
	}

	private void multiplyAlphas() throws KBE
	{
		for(int i=0;i<rules.size();i++)
			if(rules.elementAt(i).getActivity()==Rule.RACT_ACTIVE) rules.elementAt(i).multiplyAlpha();
		for(int i=0;i<getChildCount();i++)
			getChildAt(i).multiplyAlphas();
	}

	/**
	 * After learning from a database: calibrates and norms the subtree.
	 */
	void reinitLearn() throws KBE
	{
		collect();
		distribute();
		normTree();
	}

	/**
	 * Recomputes the separator tables of the subtree from the LEGs (mode 1: from the parent,
	 * else from the child).
	 */
	void updateSeparators(int mode) throws KBE
	{
		for(int i=1;i<neighbors.size();i++)
		{
			Separator sep=(Separator)neighbors.elementAt(i);
			LEG child=(LEG)sep.getAdjacentProbTable(1);
			sep.p=sep.marginalOf(mode==1?this:child);
			child.updateSeparators(mode);
		}
	}

	/**
	 * Clears the configurations of the subtree that disagree with the evidence (variable vs[i]
	 * has value valIndexList[i]) and collects the result towards this LEG.
	 */
	void assignAndCollectEvidence(Variable[] vs,int[] valIndexList,boolean root) throws KBE
	{
		changed=false;
		int[] a=getArities(),f=getFactors();
		for(int k=0;k<vs.length;k++)
		{
			int x=indexOf(vs[k]);
			if(x<0) continue;
			changed=true;
			for(int c=0;c<p.length;c++)
				if(c/f[x]%a[x]!=valIndexList[k]) p[c]=0;
		}
		for(int i=1;i<neighbors.size();i++)
		{
			Separator sep=(Separator)neighbors.elementAt(i);
			LEG child=(LEG)sep.getAdjacentProbTable(1);
			child.assignAndCollectEvidence(vs,valIndexList,false);
			if(child.changed)
			{
				sep.calibrate(0);
				changed=true;
			}
		}
	}

	boolean isChanged()
	{
		return(changed);
	}

	/**
	 * Distributes collected evidence through the subtree and norms it.
	 */
	void distributeEvidence() throws KBE
	{
		distribute();
		normTree();
	}

	/**
	 * Conditions the subtree on val (value index by variable index, -1 for any) and collects
	 * it, so that this LEG's sum is the probability of val. The tables are changed.
	 */
	void computeConfig(LEG leg,int[] val) throws KBE
	{
		int[] a=getArities(),f=getFactors();
		for(int x=0;x<getVarCount();x++)
		{
			int v=val[getVarSafe(x).getIndex()];
			if(v>=0)
				for(int c=0;c<p.length;c++)
					if(c/f[x]%a[x]!=v) p[c]=0;
		}
		for(int i=1;i<neighbors.size();i++)
		{
			Separator sep=(Separator)neighbors.elementAt(i);
			((LEG)sep.getAdjacentProbTable(1)).computeConfig(leg,val);
			double[] old=sep.p;
			sep.calibrate(0);
			sep.p=old;
		}
	}

	/**
	 * Sets the subtree to the product of the prescribed probabilities of its active rules (a
	 * Bayes net's conditional tables), calibrated and normed.
	 */
	void bayesianInit() throws KBE
	{
		reset();
		multiplyPreProbs();
		collect();
		distribute();
		normTree();
	}

	private void multiplyPreProbs() throws KBE
	{
		for(int i=0;i<rules.size();i++)
			if(rules.elementAt(i).getActivity()==Rule.RACT_ACTIVE) rules.elementAt(i).multiplyPreProb();
		for(int i=0;i<getChildCount();i++)
			getChildAt(i).multiplyPreProbs();
	}

	void debugTree(String indent) throws KBE
	{
		String text=indent+"LEG";
		for(int i=0;i<getVarCount();i++) text+=" "+getVar(i);
		System.out.println(text+" ("+rules.size()+" rules)");
		for(int i=0;i<getChildCount();i++)
			getChildAt(i).debugTree(indent+"    ");
	}
}
