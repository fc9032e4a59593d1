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

	/**
	 * Joins the variables of each rule pairwise.
	 */
	VarGraph(VarList varList,RuleList ruleList) throws KBE
	{
		this(varList);
		for(int r=0;r<ruleList.getCount();r++)
		{
			VarVector vs=ruleList.getRule(r).getVars();
			for(int i=0;i<vs.getVarCount();i++)
				for(int j=0;j<vs.getVarCount();j++)
					if(i!=j) connect(vs.getVar(i),vs.getVar(j));
		}
	}

	VarVector neighbors(int varIndex)
	{
		return(adj[varIndex]);
	}

	/**
	 * Adds the edge a-b (in both lists).
	 */
	void connect(Variable a,Variable b) throws KBE
	{
		adj[a.getIndex()].addVar(b);
		adj[b.getIndex()].addVar(a);
	}

	/**
	 * Removes the variable from every neighbour list.
	 */
	void delete(Variable var) throws KBE
	{
		for(int i=0;i<adj.length;i++) adj[i].deleteVar(var);
	}
}
