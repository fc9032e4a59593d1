package spirit;

/**
 * The rule conclusion|premise with its prescribed probability P(conclusion|premise).
 */
public class Conditional extends Rule
{
	private static final long serialVersionUID=1L;

	/** the converted parts of the original expression */
	Expression premise,conclusion;

	Conditional(Expression original,Expression premise,Expression conclusion,PreProb pp) throws KBE
	{
		super(original,pp);
		this.premise=premise;
		this.conclusion=conclusion;
	}

	private Conditional(Conditional base,VarList nvl) throws KBE
	{
		super(base,nvl);
		premise=base.premise.clone(nvl);
		conclusion=base.conclusion.clone(nvl);
	}

	Rule clone(VarList nvl) throws KBE
	{
		return(new Conditional(this,nvl));
	}

	/**
	 * @param which 0: the premise's variables, 1: the conclusion's
	 */
	public VarVector getVars(int which) throws KBE
	{
		VarVector vs=new VarVector();
		(which==0?premise:conclusion).getVars(vs);
		return(vs);
	}

	public VarVector getVars() throws KBE
	{
		VarVector vs=new VarVector();
		expr.getVars(vs);
		return(vs);
	}

	public VarVector getPremExpr() throws KBE
	{
		return(getVars(0));
	}

	public VarVector getConcExpr() throws KBE
	{
		return(getVars(1));
	}

	public String getNormalFormString()
	{
		return("("+conclusion+")|("+premise+")");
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
	 * P(conclusion|premise) in the assigned LEG.
	 */
	double prob() throws KBE
	{
		checkNotPassive();
		updateIndexLists();
		double p0=assignedLEG.sumConfigs(ils[0]);
		return(p0/(p0+assignedLEG.sumConfigs(ils[1])));
	}

	/**
	 * [0]: the LEG's configurations where premise and conclusion hold, [1]: where the premise
	 * holds and the conclusion not.
	 */
	void updateIndexLists() throws KBE
	{
		if(ils[0]!=null) return;
		checkNotPassive();
		int[][] il=new int[2][assignedLEG.getTableSize()];
		int[] n=new int[2];
		int[] val=Fact.configuration(assignedLEG,null);
		for(int c=0;c<il[0].length;c++,Fact.configuration(assignedLEG,val))
			if(premise.holds(val))
			{
				int k=conclusion.holds(val)?0:1;
				il[k][n[k]++]=c;
			}
		for(int k=0;k<2;k++)
			ils[k]=new IndexList(java.util.Arrays.copyOf(il[k],n[k]));
	}
}
