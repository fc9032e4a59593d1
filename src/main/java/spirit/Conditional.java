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

	double prob() throws KBE
	{
		throw new KBE(17,"Conditional.prob");
	}

	void updateIndexLists() throws KBE
	{
		throw new KBE(17,"Conditional.updateIndexLists");
	}
}
