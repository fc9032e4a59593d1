package spirit;

/**
 * One row of a database: a value index per variable (-1: unobserved), and how often it occurs.
 */
class Observation
{
	private int[] values;
	private int multitude;

	Observation(int[] values,int multitude)
	{
		this.values=values;
		this.multitude=multitude;
	}

	int[] getValues()
	{
		return(values);
	}

	int getMultitude()
	{
		return(multitude);
	}
}
