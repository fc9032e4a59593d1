package spirit;

import java.util.Vector;

/**
 * This class represents a literal that makes use of the range relations <=, <,
 * >, >=. These literals are converted to equality expressions. There is no
 * default constructor to prevent the instantiation of empty range literals
 */
class RangeLiteral extends Literal
{
	/**
	 * The value this range is based on
	 */
	private Value value;

	/**
	 * Create a new range literal
	 * 
	 * @param var the variable
	 * @param val the value
	 */
	RangeLiteral(Variable var,Value val)
	{
		super(var);
		value=val;
	}

	/**
	 * Make a copy by reference
	 * 
	 * @param nvl a vector of new variables (if null reference is used)
	 * @return the copy
	 */
	Expression clone(VarList nvl) throws KBE
	{
		return(new RangeLiteral(this,nvl));
	}

	/**
	 * Do/Is the expression value needed for computation with a given variable?
	 * 
	 * @param var the variable the value is needed (or not) with
	 * @param valIndex the value index to compute for
	 * @return true the value is needed
	 */
	boolean requiresValue(Variable var,int valIndex) throws KBE
	{
		// Other variables are left to the rest of the expression; for this one, the value itself
		// is always needed.
		if(this.var!=var) return(super.requiresValue(var,valIndex));

		// check if this is evidence
		if(valIndex<var.getArity()&&var.getValue(valIndex)==value) return true;

		// convert and verify
		int vi=var.getValueIndex(value);
		if(var instanceof NumberVariable)
		{
			// trivially: all infinity needed
			int a=var.getArity();
			// A NumberVariable needs its outermost value when the range stops one step from it:
			// index 0 for "<" and arity-1 for ">"; other variables need the values next to the
			// bound.
			if((!negation&&vi==1&&valIndex==0)||
				(negation&&vi==a-2&&valIndex==a-1)||
				super.requiresValue(var,valIndex))
				return(true);
			else
				return(false);
		}
		else
		{
			// is this index to the next?
			if(valIndex==vi-1||valIndex==vi+1||
				super.requiresValue(var,valIndex))
				return(true);
			else
				return(false);
		}
	}

	/**
	 * Convert to short string (without getJunctor()!)
	 * 
	 * @return short string
	 */
	public String toString()
	{
		String text=var+(negation?">":"<");
		if(var instanceof NumberVariable)
			text+=value;
		else
		{
			IntervalValue ival=(IntervalValue)value;
			// Interval bounds: the upper one is shown for "<" and the lower one for ">".
			text+=(negation?ival.getLower():ival.getUpper());
		}
		return(text+super.toString());
	}

	/*========================================================================*
	 * PRIVATE PART *
	 *========================================================================*/

	/**
	 * (Copy) constructor
	 * 
	 * @param base the base expression to clone
	 * @param nvl a vector of new variables (if null reference is used)
	 */
	private RangeLiteral(RangeLiteral base,VarList nvl) throws KBE
	{
		super(base,nvl);
		if(nvl==null)
			value=base.value;
		else
		{
			// The value is found again by index, so the new variable must hold a value at the same
			// index.
			int i=base.var.getValueIndex(base.value);
			value=var.getValue(i);
		}
	}

	/**
	 * Make clone and do conversion (for internal use only)
	 * 
	 * @return cloned and converted sub expression
	 */
	protected Expression cloneAndConvert() throws KBE
	{
		// create sub expression
		Vector v=new Vector();
		// "<" collects values downward to index 0, ">" upward to the last index.
		int step=negation?1:-1;
		// For a NumberVariable the bound itself is left out; e.g. index 2 with "<" gives 1,0,
		// while other variables give 2,1,0.
		int offset=var instanceof NumberVariable?step:0;
		for(int i=var.getValueIndex(value)+offset;i>=0&&i<var.getArity();i+=step)
			v.addElement(var.getValue(i));

		// check sub expression
		Expression e=null;
		// An empty range is refused; a single value becomes a plain equality.
		if(v.size()==0)
			throw new KBE(KBE.EMPTY_SET);
		else if(v.size()==1)
			e=new EqualityLiteral(var,(Value)v.elementAt(0));
		else
			e=new SubExpression(false,var,v);

		// "next" really needs also cloned, but this is only done once (done
		// here)
		if(next!=null)
		{
			// The rest of the chain is converted too and attached with the same junctor.
			Expression n=next.cloneAndConvert();
			e.addJunction(junctor,n);
		}

		return(e);
	}

	/**
	 * Plain copy of the chain, as the rule parser's template expansion needs one
	 * 
	 * @return the copy
	 */
	protected Expression myClone() throws KBE
	{
		return clone(null);
	}
}
// EOF
