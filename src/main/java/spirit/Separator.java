package spirit;

/**
 * The table over the variables two adjacent LEGs share; neighbor 0 is the parent LEG, neighbor
 * 1 the child LEG.
 */
class Separator extends ProbTable
{
	Separator(Variable[] vars) throws KBE
	{
		super(vars,true);
	}

	private Separator(Separator base,VarList nvl,boolean withoutEvidence)
	{
		super(base,nvl,withoutEvidence);
	}

	Separator clone(VarList nvl,boolean withoutEvidence)
	{
		Separator sep=new Separator(this,nvl,withoutEvidence);
		if(withoutEvidence&&copyP!=null) System.arraycopy(copyP,0,sep.p,0,p.length);
		return(sep);
	}

	/**
	 * For each cell of the table from, the cell of the table to whose variables (a subset of
	 * from's) take the same values.
	 */
	static int[] cellMap(ProbTable from,ProbTable to)
	{
		int n=from.getVarCount();
		int[] a=from.getArities(),f=new int[n],tf=to.getFactors();
		for(int i=0;i<n;i++)
		{
			int j=to.indexOf(from.getVarSafe(i));
			f[i]=j<0?0:tf[j];
		}
		int[] map=new int[from.p.length],v=new int[n+1];
		for(int c=0,t=0;c<map.length;c++)
		{
			map[c]=t;
			// mixed-radix carry, moving t along
			for(int i=0;i<n;i++)
			{
				t+=f[i];
				if(++v[i]<a[i]) break;
				t-=f[i]*a[i];
				v[i]=0;
			}
		}
		return(map);
	}

	/**
	 * The marginal of table onto this separator's variables.
	 */
	double[] marginalOf(ProbTable table)
	{
		int[] map=cellMap(table,this);
		double[] m=new double[p.length];
		for(int c=0;c<map.length;c++) m[map[c]]+=table.p[c];
		return(m);
	}

	/**
	 * Passes the marginal of one LEG on to the other (direction 1: parent to child, 0: child to
	 * parent): the receiver is multiplied by new/old, and the new marginal is kept.
	 */
	void calibrate(int direction) throws KBE
	{
		ProbTable from=getAdjacentProbTable(direction==1?0:1),
			to=getAdjacentProbTable(direction==1?1:0);
		double[] m=marginalOf(from);
		int[] map=cellMap(to,this);
		for(int c=0;c<map.length;c++)
		{
			double old=p[map[c]];
			to.p[c]=old==0?0:to.p[c]*m[map[c]]/old;
		}
		p=m;
	}
}
