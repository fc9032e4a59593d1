/*
 * Base for a variable's values, holding the utility that the node parser sets; subclasses report
 * their size through getMemory.
 */
package spirit;

import java.io.Serializable;

/**
 * A value of a variable, with its utility.
 */
public abstract class Value implements Serializable
{
	private static final long serialVersionUID=1L;

	protected double utility;

	Value()
	{
	}

	Value(double utility)
	{
		this.utility=utility;
	}

	public double getUtility()
	{
		return(utility);
	}

	void setUtility(double utility)
	{
		this.utility=utility;
	}

	abstract int getMemory();
}
