package spirit;

import java.util.Vector;

/**
 * The template A@[a,!b] (or A@[%] for all values): the rule parser makes one rule per listed
 * value, each value negated by its own flag.
 */
class ElementLiteral extends Literal
{
	private static final long serialVersionUID=1L;

	/** [0]: the values, [1]: their negation flags (Boolean) */
	private Vector[] elems;

	ElementLiteral(Variable var,Vector[] elems)
	{
		super(var);
		this.elems=elems;
	}

	private ElementLiteral(ElementLiteral base,VarList nvl) throws KBE
	{
		super(base,nvl);
		elems=new Vector[]{new Vector(),new Vector(base.elems[1])};
		for(int i=0;i<base.elems[0].size();i++)
		{
			Value v=(Value)base.elems[0].elementAt(i);
			elems[0].addElement(nvl==null?v:var.getValue(base.var.getValueIndex(v)));
		}
	}

	Expression clone(VarList nvl) throws KBE
	{
		return(new ElementLiteral(this,nvl));
	}

	Vector getValueList()
	{
		return(elems[0]);
	}

	Vector getNegationList()
	{
		return(elems[1]);
	}

	boolean requiresValue(Variable var,int valIndex) throws KBE
	{
		if(this.var==var&&elems[0].contains(var.getValue(valIndex))) return(true);
		return(super.requiresValue(var,valIndex));
	}

	/**
	 * All values in order with one flag print as % or !%.
	 */
	public String toString()
	{
		boolean all=elems[0].size()==var.getArity()&&!elems[1].contains(!(Boolean)elems[1].elementAt(0));
		for(int i=0;all&&i<var.getArity();i++)
			all=elems[0].elementAt(i)==var.valueList.elementAt(i);
		String str=var+(negation?"!@[":"@[");
		if(all)
			str+=((Boolean)elems[1].elementAt(0)?"!":"")+"%";
		else
		{
			for(int i=0;i<elems[0].size();i++)
				str+=(i>0?",":"")+((Boolean)elems[1].elementAt(i)?"!":"")+elems[0].elementAt(i);
		}
		return(str+"]"+super.toString());
	}
}
