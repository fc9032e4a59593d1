package spirit;

import java.io.Serializable;

/**
 * An element of a rule expression. Elements form a chain through next; junctor tells how an
 * element is joined to its next one (true: '*' AND, false: '+' OR).
 */
abstract class Expression implements Serializable
{
	private static final long serialVersionUID=1L;

	Expression next;
	boolean junctor;
	boolean negation;

	Expression()
	{
	}

	Expression(boolean negation)
	{
		this.negation=negation;
	}

	/**
	 * Copies the element and the rest of its chain. With nvl null the copy refers to the same
	 * variables.
	 */
	protected Expression(Expression base,VarList nvl) throws KBE
	{
		negation=base.negation;
		junctor=base.junctor;
		if(base.next!=null) next=base.next.clone(nvl);
	}

	abstract Expression clone(VarList nvl) throws KBE;

	/**
	 * Deep copy of the chain.
	 */
	protected Expression myClone() throws KBE
	{
		return(clone(null));
	}

	void addJunction(boolean junctor,Expression next)
	{
		this.junctor=junctor;
		this.next=next;
	}

	void toggleNegation()
	{
		negation=!negation;
	}

	/**
	 * Drops parentheses around a single element, e.g. A*(B) gives A*B and ((A)) gives A.
	 */
	Expression removeSubExpressions() throws KBE
	{
		if(next!=null) next=next.removeSubExpressions();
		return(this);
	}

	/**
	 * A conditional may only stand at the top: (A|B)|C becomes A|(B)*(C), any other nesting is
	 * refused with KBE 30.
	 */
	Expression removeNestedConditionals() throws KBE
	{
		if(next!=null) next=next.removeNestedConditionals();
		return(this);
	}

	/**
	 * Copy of the chain in which range literals are replaced by plain expressions.
	 */
	protected Expression cloneAndConvert() throws KBE
	{
		Expression e=clone(null);
		if(next!=null) e.next=next.cloneAndConvert();
		return(e);
	}

	boolean requiresValue(Variable var,int valIndex) throws KBE
	{
		return(next!=null&&next.requiresValue(var,valIndex));
	}

	protected void getVars(VarVector vars) throws KBE
	{
		if(next!=null) next.getVars(vars);
	}

	/**
	 * Whether this element alone holds in the configuration val (value index by variable
	 * index). Templates and ranges are converted before.
	 */
	boolean isTrue(int[] val) throws KBE
	{
		throw new KBE(KBE.FATAL,"Expression.isTrue");
	}

	/**
	 * Whether the chain holds in the configuration val; a chain has one junctor throughout.
	 */
	boolean holds(int[] val) throws KBE
	{
		boolean r=isTrue(val);
		for(Expression e=this;e.next!=null;e=e.next)
			r=e.junctor?r&&e.next.isTrue(val):r||e.next.isTrue(val);
		return(r);
	}

	boolean isBayesian() throws KBE
	{
		return(next!=null&&next.isBayesian());
	}

	String getJunctor()
	{
		return(junctor?"*":"+");
	}

	/**
	 * The junctor and the rest of the chain; subclasses put their own text in front.
	 */
	public String toString()
	{
		return(next==null?"":getJunctor()+next);
	}
}
