package spirit;

/**
 * The conditional probability table of FOR variables given GIVEN variables, as Bayes-net
 * formats hold it. Index of an entry: the FOR configuration varies fastest, then the GIVEN
 * configuration; within each the last variable varies fastest.
 */
public class BayesBlock
{
	private int[] forVars,givenVars;
	private int[] arities;
	private int forSize=1;
	private double[] p;

	public BayesBlock(KBase kb,int[] forVars,int[] givenVars)
	{
		this.forVars=forVars;
		this.givenVars=givenVars;
		arities=new int[givenVars.length+forVars.length];
		int size=1;
		for(int i=0;i<arities.length;i++)
		{
			arities[i]=kb.getVar(getVars()[i]).getArity();
			size*=arities[i];
			if(i>=givenVars.length) forSize*=arities[i];
		}
		p=new double[size];
	}

	public void setP(int index,double prob)
	{
		p[index]=prob;
	}

	public double getP(int index)
	{
		return(p[index]);
	}

	public int getSize()
	{
		return(p.length);
	}

	/** the number of FOR configurations, i.e. of entries per GIVEN configuration */
	public int getForSize()
	{
		return(forSize);
	}

	public int[] getForVars()
	{
		return(forVars);
	}

	public int[] getGivenVars()
	{
		return(givenVars);
	}

	/**
	 * The variable indices: the GIVEN variables, then the FOR variables.
	 */
	public int[] getVars()
	{
		int[] vars=new int[givenVars.length+forVars.length];
		System.arraycopy(givenVars,0,vars,0,givenVars.length);
		System.arraycopy(forVars,0,vars,givenVars.length,forVars.length);
		return(vars);
	}

	/**
	 * The value indices of entry index, in the order of getVars.
	 */
	public int[] getValues(int index)
	{
		int[] val=new int[arities.length];
		for(int i=arities.length-1;i>=0;i--)
		{
			val[i]=index%arities[i];
			index/=arities[i];
		}
		return(val);
	}
}
