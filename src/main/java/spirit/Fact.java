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

	double prob() throws KBE
	{
		throw new KBE(17,"Fact.prob");
	}

	void updateIndexLists() throws KBE
	{
		throw new KBE(17,"Fact.updateIndexLists");
	}
}
