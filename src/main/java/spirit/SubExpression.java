/*
 * Represents a parenthesised, possibly negated, part of an Expression chain. Most methods handle
 * the inner expression first and then the rest of the chain through the base class.
 */
package spirit;

import java.util.Vector;

/**
 * An expression in parentheses: (sub) or !(sub).
 */
class SubExpression extends Expression
{
	private static final long serialVersionUID=1L;

	Expression sub;

	SubExpression(boolean negation,Expression sub)
	{
		super(negation);
		this.sub=sub;
	}

	/**
	 * The disjunction var=v1+var=v2+... of the given values.
	 */
	SubExpression(boolean negation,Variable var,Vector values) throws KBE
	{
		super(negation);
		// Built from the last value backwards, each new literal takes the chain so far as its
		// disjunctive successor, so values (a, b) give var=a + var=b in their given order.
		for(int i=values.size()-1;i>=0;i--)
		{
			Expression e=new EqualityLiteral(var,(Value)values.elementAt(i));
			if(sub!=null) e.addJunction(false,sub);
			sub=e;
		}
	}

	private SubExpression(SubExpression base,VarList nvl) throws KBE
	{
		super(base,nvl);
		sub=base.sub.clone(nvl);
	}

	Expression clone(VarList nvl) throws KBE
	{
		return(new SubExpression(this,nvl));
	}

	Expression removeSubExpressions() throws KBE
	{
		sub=sub.removeSubExpressions();
		super.removeSubExpressions();
		// The parentheses stay when negated, when the inner part is itself a chain, or when a
		// conditional inside would be followed by more; otherwise the inner expression replaces
		// this node and takes over its junctor and successor.
		if(negation||sub.next!=null||next!=null&&sub instanceof ConditionalExpression) return(this);
		sub.addJunction(junctor,next);
		return(sub);
	}

	Expression removeNestedConditionals() throws KBE
	{
		sub=sub.removeNestedConditionals();
		if(sub instanceof ConditionalExpression) throw new KBE(KBE.ILLEGAL_CONDITIONAL);
		return(super.removeNestedConditionals());
	}

	protected Expression cloneAndConvert() throws KBE
	{
		Expression e=new SubExpression(negation,sub.cloneAndConvert());
		if(next!=null) e.addJunction(junctor,next.cloneAndConvert());
		return(e);
	}

	boolean requiresValue(Variable var,int valIndex) throws KBE
	{
		return(sub.requiresValue(var,valIndex)||super.requiresValue(var,valIndex));
	}

	protected void getVars(VarVector vars) throws KBE
	{
		sub.getVars(vars);
		super.getVars(vars);
	}

	boolean isBayesian() throws KBE
	{
		return(sub.isBayesian()||super.isBayesian());
	}

	boolean isTrue(int[] val) throws KBE
	{
		// Negation inverts the inner result, for example !(x=a) holds when x=a does not.
		return(sub.holds(val)!=negation);
	}

	public String toString()
	{
		return((negation?"!(":"(")+sub+")"+super.toString());
	}
}
