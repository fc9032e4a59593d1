/*
 * Holds conclusion|premise as an expression. The rule parser's passes walk both parts:
 * removeNestedConditionals folds a conditional in the conclusion into the premise and refuses one
 * in the premise. toString writes the expression back in a form the parser can read.
 */
package spirit;

/**
 * The conditional conclusion|premise. It stands alone, never in a chain.
 */
class ConditionalExpression extends Expression
{
	private static final long serialVersionUID=1L;

	Expression conclusion,premise;

	ConditionalExpression(Expression conclusion,Expression premise)
	{
		this.conclusion=conclusion;
		this.premise=premise;
	}

	private ConditionalExpression(ConditionalExpression base,VarList nvl) throws KBE
	{
		super(base,nvl);
		conclusion=base.conclusion.clone(nvl);
		premise=base.premise.clone(nvl);
	}

	Expression clone(VarList nvl) throws KBE
	{
		return(new ConditionalExpression(this,nvl));
	}

	Expression removeSubExpressions() throws KBE
	{
		conclusion=conclusion.removeSubExpressions();
		premise=premise.removeSubExpressions();
		return(this);
	}

	Expression removeNestedConditionals() throws KBE
	{
		premise=premise.removeNestedConditionals();
		// The premise is normalized first, and a conditional still left in it after that cannot be
		// expressed, so it is refused.
		if(premise instanceof ConditionalExpression) throw new KBE(KBE.ILLEGAL_CONDITIONAL);
		if(conclusion instanceof ConditionalExpression)
		{
			// (A|B)|C means A given B and C
			ConditionalExpression c=(ConditionalExpression)conclusion;
			// Each premise is wrapped as a SubExpression so that it keeps its own chain and
			// junctors when the two are joined with AND.
			Expression p=new SubExpression(false,c.premise);
			p.addJunction(true,new SubExpression(false,premise));
			// The new expression goes through the pass again, since c.conclusion may itself be a
			// conditional: ((A|B)|C)|D takes two rounds.
			return(new ConditionalExpression(c.conclusion,p).removeNestedConditionals());
		}
		conclusion=conclusion.removeNestedConditionals();
		return(this);
	}

	protected Expression cloneAndConvert() throws KBE
	{
		return(new ConditionalExpression(conclusion.cloneAndConvert(),premise.cloneAndConvert()));
	}

	boolean requiresValue(Variable var,int valIndex) throws KBE
	{
		return(conclusion.requiresValue(var,valIndex)||premise.requiresValue(var,valIndex));
	}

	protected void getVars(VarVector vars) throws KBE
	{
		// The conclusion's variables are collected first, then the premise's.
		conclusion.getVars(vars);
		premise.getVars(vars);
	}

	boolean isBayesian() throws KBE
	{
		return(false);
	}

	/**
	 * A chained conclusion is put in parentheses, as the parser needs them there.
	 */
	public String toString()
	{
		String c=conclusion.toString();
		return((conclusion.next!=null?"("+c+")":c)+"|"+premise);
	}
}
