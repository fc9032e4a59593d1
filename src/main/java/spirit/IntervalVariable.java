package spirit;

import java.io.PrintWriter;

/**
 * A variable whose values are the contiguous intervals [b0,b1), [b1,b2), ... between ascending
 * bounds.
 */
public class IntervalVariable extends Variable
{
	private static final long serialVersionUID=1L;

	static String fileKey="interval";

	/**
	 * At least three ascending bounds (two intervals) are required.
	 */
	IntervalVariable(String name,double[] bounds) throws KBE
	{
		super(name);
		if(bounds.length<3) throw new KBE(KBE.NOT_ENOUGH_VALUES);
		for(int i=1;i<bounds.length;i++)
		{
			if(bounds[i]<=bounds[i-1]) throw new KBE(KBE.NOT_INTERVAL,new Double(bounds[i]));
			valueList.addElement(new IntervalValue(bounds[i-1],bounds[i]));
		}
	}

	double[] getBounds()
	{
		double[] b=new double[getArity()+1];
		for(int i=0;i<getArity();i++)
			b[i]=((IntervalValue)valueList.elementAt(i)).getLower();
		b[getArity()]=((IntervalValue)valueList.lastElement()).getUpper();
		return(b);
	}

	/**
	 * Adds a bound: below the first or above the last it adds an interval at that end, inside an
	 * interval it splits it. Returns the index of the new interval.
	 */
	int addValue(double bound) throws KBE
	{
		IntervalValue first=(IntervalValue)valueList.firstElement(),
			last=(IntervalValue)valueList.lastElement();
		if(bound<first.getLower())
		{
			valueList.insertElementAt(new IntervalValue(bound,first.getLower()),0);
			return(0);
		}
		if(bound>last.getUpper())
		{
			valueList.addElement(new IntervalValue(last.getUpper(),bound));
			return(getArity()-1);
		}
		for(int i=0;i<getArity();i++)
		{
			IntervalValue v=(IntervalValue)valueList.elementAt(i);
			if(v.getLower()<bound&&bound<v.getUpper())
			{
				valueList.insertElementAt(new IntervalValue(bound,v.getUpper()),i+1);
				v.setUpper(bound);
				return(i+1);
			}
		}
		throw new KBE(KBE.VALUE_EXISTS,new Double(bound));
	}

	/**
	 * An inner interval is joined to the one before it, an outer one is dropped.
	 */
	void deleteValue(int valIndex) throws KBE
	{
		if(valIndex<0||valIndex>=getArity()) throw new KBE(KBE.VALINDEX);
		if(getArity()<=2) throw new KBE(KBE.NOT_ENOUGH_VALUES);
		IntervalValue v=(IntervalValue)valueList.elementAt(valIndex);
		if(valIndex>0&&valIndex<getArity()-1)
			((IntervalValue)valueList.elementAt(valIndex-1)).setUpper(v.getUpper());
		valueList.removeElementAt(valIndex);
	}

	/**
	 * A Double moves the lower bound of the interval (and the upper bound of the one before). It
	 * must stay between the neighbouring bounds.
	 */
	void setValue(int valIndex,Object value) throws KBE
	{
		if(!(value instanceof Double)) throw new KBE(KBE.ARGUMENT,"newValue");
		double b=((Double)value).doubleValue();
		IntervalValue v=(IntervalValue)getValue(valIndex);
		IntervalValue prev=valIndex>0?(IntervalValue)getValue(valIndex-1):null;
		if(b>=v.getUpper()||(prev!=null&&b<=prev.getLower())) throw new KBE(KBE.NOT_INTERVAL,value);
		v.setLower(b);
		if(prev!=null) prev.setUpper(b);
	}

	Variable _clone() throws KBE
	{
		IntervalVariable iv=new IntervalVariable(name,getBounds());
		iv.index=index;
		iv.enume=enume;
		for(int i=0;i<getArity();i++)
			iv.getValue(i).setUtility(getValue(i).getUtility());
		iv.setUserInfo("ssPosX",getUserInfo("ssPosX"));
		iv.setUserInfo("ssPosY",getUserInfo("ssPosY"));
		return(iv);
	}

	/**
	 * Writes the bounds, e.g. states = (0, 1, 2.5);
	 */
	void exportStates(PrintWriter file)
	{
		file.println("    type = "+fileKey+";");
		double[] b=getBounds();
		String str="    states = (";
		for(int i=0;i<b.length;i++)
			str+=new NumberValue(b[i])+(i<b.length-1?", ":");");
		file.println(str);
		exportUtilities(file);
	}
}
