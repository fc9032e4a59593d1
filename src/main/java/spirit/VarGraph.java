package spirit;

/**
 * The undirected graph of the variables in which two variables are adjacent if a rule holds
 * both.
 */
class VarGraph
{
	/** the neighbours of each variable, by variable index */
	VarVector[] adj;
	VarList varList;

	VarGraph(VarList varList)
	{
		this.varList=varList;
		adj=new VarVector[varList.getVarCount()];
		for(int i=0;i<adj.length;i++) adj[i]=new VarVector();
	}

	/*
	 * Written with the structure part (issue K2).
	 */
	VarGraph(VarList varList,RuleList ruleList) throws KBE
	{
		this(varList);
		throw new KBE(17,"VarGraph");
	}

	VarVector neighbors(int varIndex)
	{
		return(adj[varIndex]);
	}

	void connect(Variable a,Variable b) throws KBE
	{
		throw new KBE(17,"VarGraph.connect");
	}

	void delete(Variable var) throws KBE
	{
		throw new KBE(17,"VarGraph.delete");
	}
}
