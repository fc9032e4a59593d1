package spirit;

/**
 * A rule without premise, with its prescribed probability.
 */
class Fact extends Rule
{
	private static final long serialVersionUID=1L;

	/** the converted expression */
	Expression converted;

	Fact(Expression original,Expression converted,PreProb pp) throws KBE
	{
		super(original,pp);
		this.converted=converted;
	}

	private Fact(Fact base,VarList nvl) throws KBE
	{
		super(base,nvl);
		converted=base.converted.clone(nvl);
	}

	Rule clone(VarList nvl) throws KBE
	{
		return(new Fact(this,nvl));
	}

	public VarVector getVars() throws KBE
	{
		VarVector vs=new VarVector();
		expr.getVars(vs);
		return(vs);
	}

	public VarVector getPremExpr() throws KBE
	{
		return(new VarVector());
	}

	public VarVector getConcExpr() throws KBE
	{
		return(getVars());
	}

	public String getNormalFormString()
	{
		return(converted.toString());
	}

	void invalidateDNF()
	{
		invalidateIndexLists();
	}

	boolean isBayesian() throws KBE
	{
		return(expr.isBayesian());
	}

	/**
	 * The probability of the fact in the assigned LEG.
	 */
	double prob() throws KBE
	{
		checkNotPassive();
		updateIndexLists();
		return(assignedLEG.sumConfigs(ils[0])/assignedLEG.sum());
	}

	/**
	 * [0]: the LEG's configurations where the fact holds, [1]: the others.
	 */
	void updateIndexLists() throws KBE
	{
		if(ils[0]!=null) return;
		checkNotPassive();
		int[][] il=new int[2][assignedLEG.getTableSize()];
		int[] n=new int[2];
		int[] val=configuration(assignedLEG,null);
		for(int c=0;c<il[0].length;c++,configuration(assignedLEG,val))
		{
			int k=converted.holds(val)?0:1;
			il[k][n[k]++]=c;
		}
		for(int k=0;k<2;k++)
			ils[k]=new IndexList(java.util.Arrays.copyOf(il[k],n[k]));
	}

	/**
	 * With val null: the first configuration of the table (value index by variable index),
	 * else val moved on to the next one.
	 */
	static int[] configuration(ProbTable table,int[] val)
	{
		if(val==null)
		{
			int max=0;
			for(int i=0;i<table.getVarCount();i++) max=Math.max(max,table.getVarSafe(i).getIndex());
			return(new int[max+1]);
		}
		for(int i=0;i<table.getVarCount();i++)
		{
			Variable v=table.getVarSafe(i);
			if(++val[v.getIndex()]<v.getArity()) break;
			val[v.getIndex()]=0;
		}
		return(val);
	}
}
