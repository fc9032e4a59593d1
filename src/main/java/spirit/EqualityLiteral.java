/*
 * A literal comparing one variable to one value: it holds where the configuration's value index
 * for the variable equals that value's index, and negation flips the outcome.
 */
package spirit;

/**
 * A literal A=a, or A!=a when negated.
 */
class EqualityLiteral extends Literal
{
	private static final long serialVersionUID=1L;

	private Value value;

	EqualityLiteral(Variable var,Value value)
	{
		super(var);
		this.value=value;
	}

	/**
	 * The value is found again by index in the new variable.
	 */
	private EqualityLiteral(EqualityLiteral base,VarList nvl) throws KBE
	{
		super(base,nvl);
		// With nvl null the same Value object is kept; otherwise the value at the same index in
		// the new variable is taken, so both variables' value orders must match.
		value=nvl==null?base.value:var.getValue(base.var.getValueIndex(base.value));
	}

	Expression clone(VarList nvl) throws KBE
	{
		return(new EqualityLiteral(this,nvl));
	}

	Value getValue()
	{
		return(value);
	}

	boolean requiresValue(Variable var,int valIndex) throws KBE
	{
		if(this.var==var&&var.getValueIndex(value)==valIndex) return(true);
		return(super.requiresValue(var,valIndex));
	}

	boolean isTrue(int[] val) throws KBE
	{
		return((val[var.getIndex()]==var.getValueIndex(value))!=negation);
	}

	public String toString()
	{
		return(var+(negation?"!=":"=")+value+super.toString());
	}
}
