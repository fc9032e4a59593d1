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

	/*
	 * The members below belong to the LEG forest's structure and iteration part (issue K2).
	 */

	/**
	 * The parent LEG (through the separator in neighbor 0), or null at a root.
	 */
	ProbTable getParent()
	{
		ProbTable sep=isRoot()?null:(ProbTable)neighbors.elementAt(0);
		return(sep==null?null:sep.getAdjacentProbTable(0));
	}

	void assignAndCollectEvidence(Variable[] vs,int[] valIndexList,boolean root) throws KBE
	{
		throw new KBE(17,"LEG.assignAndCollectEvidence");
	}

	boolean isChanged() throws KBE
	{
		throw new KBE(17,"LEG.isChanged");
	}

	void distributeEvidence() throws KBE
	{
		throw new KBE(17,"LEG.distributeEvidence");
	}

	void bayesianInit() throws KBE
	{
		throw new KBE(17,"LEG.bayesianInit");
	}

	void debugTree(String indent) throws KBE
	{
		throw new KBE(17,"LEG.debugTree");
	}

	void linkTo(LEG other) throws KBE
	{
		throw new KBE(17,"LEG.linkTo");
	}

	void isolate(Vector legs) throws KBE
	{
		throw new KBE(17,"LEG.isolate");
	}

	LEG marginal(VarVector vars) throws KBE
	{
		throw new KBE(17,"LEG.marginal");
	}

	void pack()
	{
	}

	void propagate(ProbTable from) throws KBE
	{
		throw new KBE(17,"LEG.propagate");
	}

	void reinit() throws KBE
	{
		throw new KBE(17,"LEG.reinit");
	}

	void reinitLearn() throws KBE
	{
		throw new KBE(17,"LEG.reinitLearn");
	}

	void sortedList(Vector legs) throws KBE
	{
		throw new KBE(17,"LEG.sortedList");
	}

	void updateSeparators(int mode) throws KBE
	{
		throw new KBE(17,"LEG.updateSeparators");
	}

	LEG clone(VarList nvl,RuleList nrl,boolean withoutEvidence) throws KBE
	{
		throw new KBE(17,"LEG.clone");
	}

	void computeConfig(LEG leg,int[] val) throws KBE
	{
		throw new KBE(17,"LEG.computeConfig");
	}
}
