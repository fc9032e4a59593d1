/*
 * One interval of an interval variable; the variable moves its bounds through the package-private
 * setters when it splits, joins or shifts intervals.
 */
package spirit;

/**
 * The interval [lower,upper) of an interval variable.
 */
public class IntervalValue extends Value
{
	private static final long serialVersionUID=1L;

	private double lower,upper;

	public IntervalValue(double lower,double upper)
	{
		this.lower=lower;
		this.upper=upper;
	}

	public double getLower()
	{
		return(lower);
	}

	public double getUpper()
	{
		return(upper);
	}

	void setLower(double lower)
	{
		this.lower=lower;
	}

	void setUpper(double upper)
	{
		this.upper=upper;
	}

	int getMemory()
	{
		return(18);
	}

	public String toString()
	{
		// Printed half-open, with the lower bound included.
		return("["+new NumberValue(lower)+","+new NumberValue(upper)+")");
	}
}
