package spirit;

/**
 * A single prescribed probability p.
 */
public class SinglePreProb extends PreProb
{
	private double p;

	public SinglePreProb(double p) throws KBE
	{
		if(!(p>=0&&p<=1)) throw new KBE(KBE.EXPECTING_PROB,new Double(p));
		this.p=p;
	}

	public boolean isCertain()
	{
		return(p==0||p==1);
	}

	public double prob()
	{
		return(p);
	}

	/**
	 * True if the actual probability lies within threshold of p.
	 */
	public boolean valid(double actual,double threshold)
	{
		return(Math.abs(actual-p)<=threshold);
	}

	PreProb _clone()
	{
		SinglePreProb pp=new SinglePreProb();
		pp.p=p;
		return(pp);
	}

	private SinglePreProb()
	{
	}

	public String toString()
	{
		return(Double.toString(p));
	}
}
