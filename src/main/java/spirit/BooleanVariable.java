/*
 * A two-valued variable whose values are built once in the constructor and refuse any change;
 * cloning copies its index, enumeration, value utilities and position info into a fresh instance.
 */
package spirit;

import java.io.PrintWriter;

/**
 * A variable with the two fixed values 0 and 1.
 */
public class BooleanVariable extends Variable
{
	private static final long serialVersionUID=1L;

	static String fileKey="boolean";

	BooleanVariable(String name) throws KBE
	{
		super(name);
		// The order matters: false sits at index 0 and true at index 1, and BooleanLiteral takes
		// index 1 as true.
		valueList.addElement(new BooleanValue(false));
		valueList.addElement(new BooleanValue(true));
	}

	Variable _clone() throws KBE
	{
		BooleanVariable bv=new BooleanVariable(name);
		bv.index=index;
		bv.enume=enume;
		for(int i=0;i<getArity();i++)
			bv.getValue(i).setUtility(getValue(i).getUtility());
		bv.setUserInfo("ssPosX",getUserInfo("ssPosX"));
		bv.setUserInfo("ssPosY",getUserInfo("ssPosY"));
		return(bv);
	}

	/**
	 * The two values are fixed.
	 */
	void setValue(int valIndex,Object value) throws KBE
	{
		throw new KBE(KBE.VARTYPE,name);
	}

	void exportStates(PrintWriter file)
	{
		file.println("    type = "+fileKey+";");
		exportUtilities(file);
	}
}
