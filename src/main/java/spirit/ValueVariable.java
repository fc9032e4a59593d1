/*
 * Models a variable whose values are ValueValue objects, each pairing a unique name with a number,
 * stored in the inherited valueList. Construction and deletion keep at least two values. setValue
 * changes either a value's number or its name. _clone and exportStates copy or write the names and
 * numbers in step.
 */
package spirit;

import java.io.PrintWriter;

/**
 * A variable with named values, each of which carries a number.
 */
public class ValueVariable extends Variable
{
	private static final long serialVersionUID=1L;

	static String fileKey="value";

	ValueVariable(String name,String[] names,double[] numbers) throws KBE
	{
		super(name);
		// Fewer than two names are rejected; numbers must hold at least as many entries as names.
		if(names.length<2) throw new KBE(KBE.NOT_ENOUGH_VALUES);
		for(int i=0;i<names.length;i++)
			addValue(names[i],numbers[i]);
	}

	int addValue(String name,double number) throws KBE
	{
		if(findValue(name)!=null) throw new KBE(KBE.VALUE_EXISTS);
		valueList.addElement(new ValueValue(name,number));
		return(valueList.size()-1);
	}

	void deleteValue(int valIndex) throws KBE
	{
		if(valIndex<0||valIndex>=getArity()) throw new KBE(KBE.VALINDEX);
		// Deletion is refused at two values, which keeps the minimum that construction enforces.
		if(getArity()<=2) throw new KBE(KBE.NOT_ENOUGH_VALUES);
		valueList.removeElementAt(valIndex);
	}

	Value findValue(String name)
	{
		for(int v=0;v<valueList.size();v++)
		{
			// Values are matched by name through toString.
			if(valueList.elementAt(v).toString().equals(name))
				return(valueList.elementAt(v));
		}
		return(null);
	}

	public Value getNumberValue(int valIndex) throws KBE
	{
		return(((ValueValue)getValue(valIndex)).getNumberValue());
	}

	/**
	 * A Double sets the value's number, anything else renames it as in a nominal variable.
	 */
	void setValue(int valIndex,Object newValue) throws KBE
	{
		if(newValue==null) throw new KBE(KBE.ARGUMENT,"newValue");
		ValueValue value=(ValueValue)getValue(valIndex);
		// A Double changes the number in place and leaves the name as it is.
		if(newValue instanceof Double)
		{
			value.getNumberValue().setNumber(((Double)newValue).doubleValue());
			return;
		}
		String newName=newValue.toString();
		Value other=findValue(newName);
		// Renaming a value to its own name is allowed; only another value's name counts as a
		// clash.
		if(other!=null&&other!=value) throw new KBE(KBE.VALUE_EXISTS);
		if(newName.length()==0||newName.indexOf(' ')>=0) throw new KBE(KBE.ILLEGAL_NAME,newName);
		value.rename(newName);
	}

	Variable _clone() throws KBE
	{
		String[] names=new String[getArity()];
		double[] numbers=new double[getArity()];
		for(int i=0;i<getArity();i++)
		{
			names[i]=getValue(i).toString();
			numbers[i]=((NumberValue)getNumberValue(i)).getNumber();
		}
		// The copy is rebuilt from names and numbers, then gets this variable's index, enum,
		// utilities and the ssPosX and ssPosY user info.
		ValueVariable vv=new ValueVariable(name,names,numbers);
		vv.index=index;
		vv.enume=enume;
		for(int i=0;i<getArity();i++)
			vv.getValue(i).setUtility(getValue(i).getUtility());
		vv.setUserInfo("ssPosX",getUserInfo("ssPosX"));
		vv.setUserInfo("ssPosY",getUserInfo("ssPosY"));
		return(vv);
	}

	/**
	 * Writes, for example, states = ("low", "high"); numbers = (1, 10);
	 */
	void exportStates(PrintWriter file)
	{
		file.println("    type = "+fileKey+";");
		String states="    states = (",numbers="    numbers = (";
		for(int i=0;i<getArity();i++)
		{
			// Both lists share the separator, so the last item closes each with ");".
			String sep=i<getArity()-1?", ":");";
			ValueValue v=(ValueValue)valueList.elementAt(i);
			states+="\""+v+"\""+sep;
			numbers+=v.getNumberValue()+sep;
		}
		file.println(states);
		file.println(numbers);
		exportUtilities(file);
	}
}
