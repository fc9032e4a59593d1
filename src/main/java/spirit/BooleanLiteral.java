/*
 * A boolean variable used as a literal: it holds where the variable's value index is 1, or where
 * it is 0 when negated.
 */
package spirit;

/**
 * A boolean variable as a literal: A (value 1) or !A (value 0).
 */
class BooleanLiteral extends Literal
{
	private static final long serialVersionUID=1L;

	BooleanLiteral(Variable var)
	{
		super(var);
	}

	private BooleanLiteral(BooleanLiteral base,VarList nvl) throws KBE
	{
		super(base,nvl);
	}

	Expression clone(VarList nvl) throws KBE
	{
		return(new BooleanLiteral(this,nvl));
	}

	boolean requiresValue(Variable var,int valIndex) throws KBE
	{
		return(this.var==var||super.requiresValue(var,valIndex));
	}

	boolean isTrue(int[] val)
	{
		// With !A and A at index 0: (0==1)!=true gives true.
		return((val[var.getIndex()]==1)!=negation);
	}

	public String toString()
	{
		return((negation?"!":"")+var+super.toString());
	}
}
