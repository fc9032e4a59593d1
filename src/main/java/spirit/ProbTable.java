package spirit;

import java.util.Vector;

/**
 * This abstract class is used for probability tables of different kind. It
 * implements generic operations for probability expansion, normalization, etc.
 * Errors are reported by throwing a KBE.
 */
public abstract class ProbTable extends VarVector
{
	/**
	 * Maximum size allowed for a probability table
	 */
	static final int maxTableSize=Integer.MAX_VALUE;

	/**
	 * Probability for configurations
	 */
	double[] p;

	/**
	 * Temporarily for surrogate parents
	 */
	int[] ind;

	/**
	 * Probabilities before propagation
	 */
	double[] psik;

	/**
	 * Copy of p[] made during database learning or to save evidence assigned.
	 */
	double[] copyP;

	/**
	 * The bunch of neighbors of this probability table. If this is a tree, the
	 * parent is the first neighbor.
	 */
	Vector neighbors=new Vector();

	/**
	 * This constructor creates an empty probability table (table size == 0) for
	 * all sub classes
	 */
	ProbTable()
	{
		super();
	}

	/**
	 * Create a table from scratch (no copy, but uniformly)
	 *
	 * @param vl array of variables where this probability table is made from
	 *        (the order is important)
	 * @param u if true reset table with uniform values
	 */
	ProbTable(Variable[] vl,boolean u) throws KBE
	{
		super(vl);

		// compute table size
		long size=1;
		// The size is the product of all arities, e.g. arities 2, 3 and 4 give 24 cells; an empty
		// variable list gives one cell. The product stops just past maxTableSize, so it cannot
		// overflow.
		for(int i=0;i<vl.length;i++)
			size=Math.min(size*vl[i].getArity(),maxTableSize+1L);

		// A table past maxTableSize is refused with a KBE.
		if(size<0||size>maxTableSize)
			throw new KBE(13,new Long(size));

		p=new double[(int)size];
		psik=new double[(int)size];

		if(u) reset();
	}

	/**
	 * Compute the current absolute network entropy
	 *
	 * @return global absolute network entropy
	 */
	double absEntropy()
	{
		double e=0;

		// Cells holding 0.0 are skipped, taking 0*log(0) as 0 instead of producing NaN.
		for(int i=p.length-1;i>=0;i--) if(p[i]!=0.0) e-=p[i]*Math.log(p[i]);

		// Converts natural-log entropy to bits, e.g. four cells of 0.25 give 2.0.
		e/=Math.log(2);

		// Index 0 holds the parent (or null for the root, see makeTree()), so only children from
		// index 1 are visited.
		for(int i=1;i<neighbors.size();i++)
		{
			ProbTable son=(ProbTable)neighbors.elementAt(i);
			e-=son.absEntropy();
		}
		return(e);
	}

	/**
	 * Compute the current network entropy relative to the probabilities saved
	 * by setpsik()
	 *
	 * @return global relative network entropy
	 */
	double relEntropy()
	{
		double e=0;

		for(int i=p.length-1;i>=0;i--)
			if(p[i]!=0.0&&psik[i]!=0.0) e-=p[i]*Math.log(p[i]/psik[i]);

		e/=Math.log(2);

		for(int i=1;i<neighbors.size();i++)
		{
			ProbTable son=(ProbTable)neighbors.elementAt(i);
			e-=son.relEntropy();
		}
		return(e);
	}

	/**
	 * Add a neighbor
	 *
	 * @param pt the new neighbor to add
	 */
	void addNeighbor(ProbTable pt)
	{
		neighbors.addElement(pt);
	}

	/**
	 * Save the current probabilities of the whole tree into psik[]
	 */
	public void setpsik()
	{
		for(int i=p.length-1;i>=0;i--) psik[i]=p[i];
		for(int i=1;i<neighbors.size();i++)
		{
			ProbTable son=(ProbTable)neighbors.elementAt(i);
			son.setpsik();
		}
	}

	/**
	 * Add a value to a variable
	 *
	 * @param var the variable of the value to add
	 * @param valIndex the value index
	 */
	void addValue(Variable var,int valIndex)
	{
		// The variable's arity has already grown by one, so arity-1 is the old arity; e.g. 6 cells
		// with arity 2 becoming 3 give 6/2*3=9 new cells.
		int arity=var.getArity();
		int newSize=p.length/(arity-1)*arity;
		double[] newP=new double[newSize];
		int in=vars.indexOf(var);
		int a[]=getArities();
		int[] aOld=new int[a.length];
		System.arraycopy(a,0,aOld,0,a.length);
		// aOld and f describe the old layout, with variable 0 varying fastest, so sumConfigs() can
		// read the old p[].
		aOld[in]--;
		int f[]=new int[vars.size()];

		for(int i=0,x=1;i<vars.size();x*=aOld[i++]) f[i]=x;

		// Old cells are scaled by (arity-1)/arity and each new-value cell gets 1/arity of the old
		// sum over the variable, so each slice keeps its total; for arity 3 that is 2/3 and 1/3.
		int varCount=getVarCount();
		int[] v=new int[varCount];

		// create old value
		double factor=(double)(arity-1)/(double)arity;

		// New cells are filled in index order while j walks the old cells in order, skipping the
		// inserted value.
		for(int i=0,j=0;;)
		{
			if(v[in]==valIndex)
			{
				// assign last value
				v[in]=-1;
				// The -1 joker sums all old values of the variable with the other variables fixed.
				newP[i]=(1.0-factor)*sumConfigs(v,aOld,f);
				v[in]=valIndex;
			}
			else
				// assign old value
				newP[i]=p[j++]*factor;

			// go to next configuration
			v[0]++;
			// Mixed-radix carry over v; the method returns once the last variable wraps, before k
			// can pass the end of v.
			for(int k=0;v[k]==a[k];k++,v[k]++)
			{
				v[k]=0;

				if(k==varCount-1)
				{
					// done: set new table
					p=newP;
					psik=new double[p.length];
					return;
				}
			}
			i++;
		}
	}

	/**
	 * Clear table configurations by using indices
	 *
	 * @param il the index list to configurations
	 */
	void clearConfigs(IndexList il) throws KBE
	{
		int[] indices=il.indices;
		for(int i=indices.length-1;i>=0;p[indices[i--]]=0.0) {}
	}

	/**
	 * Remove a value of a variable from the table
	 *
	 * @param var the variable to remove the value from
	 * @param valIndex the value index to remove
	 */
	void deleteValue(Variable var,int valIndex) throws KBE
	{
		int arity=var.getArity();
		// The arity has already shrunk by one, so arity+1 is the old arity and a[in]++ restores
		// the old layout for walking p[].
		int newSize=p.length/(arity+1)*arity;
		double[] newP=new double[newSize];
		int in=vars.indexOf(var);
		int a[]=getArities();
		a[in]++;

		int varCount=getVarCount();
		int[] v=new int[varCount];

		for(int i=0,j=0;;i++)
		{
			// Old cells are copied in order, dropping those with the removed value.
			if(v[in]!=valIndex) newP[j++]=p[i];

			// go to next configuration
			v[0]++;
			for(int k=0;v[k]==a[k];v[++k]++)
			{
				v[k]=0;

				if(k==varCount-1)
				{
					// done: set new table
					p=newP;
					psik=new double[p.length];
					// The removed cells took probability mass with them; norm() rescales the rest
					// and throws a KBE if nothing is left.
					norm();
					return;
				}
			}
		}
	}

	/**
	 * Divide table configurations by a factor, which is specified inside an
	 * index list
	 *
	 * @param il the index list to configurations
	 * @param f the divisor for p[i]
	 */
	void divideConfigs(IndexList il,double f)
	{
		// A zero divisor leaves the table unchanged.
		if(f==0.0) return;
		else multiplyConfigs(il,1.0/f);
	}

	/**
	 * Get the neighbor of this node at the given index
	 *
	 * @return the node's neighbor
	 */
	ProbTable getAdjacentProbTable(int index)
	{
		return((ProbTable)neighbors.elementAt(index));
	}

	/**
	 * Find all local expansion grids having a specific variable. In case this
	 * variable is a decendant of the local expansion grid a complete tree
	 * traversal is needed
	 */
	void getLEGsWithVar(Variable var,Vector pts,ProbTable cameFrom)
	{
		// enter self
		pts.addElement(this);

		// examine all adjacent factors
		for(int i=0;i<neighbors.size();i++)
		{
			ProbTable son=(ProbTable)neighbors.elementAt(i);

			// cameFrom stops the walk from going back, null skips the root's empty parent slot,
			// and only tables holding the variable are followed.
			if(son!=cameFrom&&son!=null&&son.contains(var))
			{
				// again: probability table is adjacent... recurse
				son.getLEGsWithVar(var,pts,this);
			}
		}
	}

	int getMemory()
	{
		// Estimate: 8 bytes per double in p[] and copyP, 4 per neighbor reference, plus 8; e.g. 4
		// cells and 3 neighbors give 52.
		int sum=p.length*8+4*neighbors.size()+8;
		if(copyP!=null) sum+=copyP.length*8;
		for(int i=1;i<neighbors.size();i++)
		{
			ProbTable son=(ProbTable)neighbors.elementAt(i);
			sum+=son.getMemory();
		}
		return(sum);
	}

	/**
	 * Get the neighbor list of this probability table
	 *
	 * @return the neighbor list
	 */
	Vector getNeighbors()
	{
		return(neighbors);
	}

	/**
	 * Get the probability value for the configuration specified by cIndex
	 *
	 * @param cIndex the configuration index
	 * @return the result
	 */
	public double getP(int cIndex)
	{
		return(p[cIndex]);
	}

	/**
	 * Get the size of this probability table (returns complete size [i.e., the
	 * product of the variables' arities])
	 *
	 * @return the size of the probability table
	 */
	public int getTableSize()
	{
		return(p.length);
	}

	/**
	 * Get the value index of the variable at index "vIndex" of the "index"-th
	 * configuration
	 *
	 * @param vIndex the index of the variable the value index is requested for
	 * @param index the configuration the value index is requested for
	 * @return the result
	 */
	public int getValueIndex(int vIndex,int index)
	{
		int f[]=getFactors();
		int a[]=getArities();

		// Mixed-radix decoding; with factors [1,2] and arities [2,3], index 5 gives value 1 for
		// variable 0 and 2 for variable 1.
		return(((index/f[vIndex])%a[vIndex]));
	}

	/**
	 * Create temporary copy of current numbers (for evidence)
	 */
	void initCopy()
	{
		copyP=new double[p.length];
		System.arraycopy(p,0,copyP,0,p.length);
		for(int i=1;i<neighbors.size();i++)
		{
			ProbTable son=(ProbTable)neighbors.elementAt(i);
			son.initCopy();
		}
	}

	/**
	 * Return true if the evidence is presently assigned, false otherwise
	 *
	 * @return this.copyP!=null
	 */
	boolean isEvidenceAssigned()
	{
		if(copyP!=null) return(true);
		else return(false);
	}

	/**
	 * Return true if this is the root probability table, false otherwise
	 *
	 * @return this.parent==null
	 */
	public boolean isRoot()
	{
		// Relies on makeTree() having put the parent, or null for the root, at index 0.
		if(neighbors.size()!=0&&neighbors.elementAt(0)!=null) return(false);
		return(true);
	}

	/**
	 * Learn the probability table of this node and its subtree from a vector
	 * of observations. Unobserved values are spread over all matching
	 * configurations.
	 */
	void learnDatabase(Vector obs,int n,double denominator,boolean learnP)
			throws KBE
	{
		double deno=denominator;
		double[] zahler=new double[p.length];
		double[] nenner=new double[p.length];
		for(int j=0;j<p.length;j++)
		{
			// The negated test also rejects NaN cells.
			if(!(p[j]>=0)) throw new KBE(KBE.FATAL,"Nagative probability");
			if(deno==0)
			{
				zahler[j]=0;
			}
			else
			{
				// Current p[] acts as prior counts over deno samples, e.g. p=0.5 and deno=2 give 1
				// count out of 2.
				zahler[j]=p[j]*deno;
			}
			nenner[j]=deno;
			// Without prior counts the table is kept until the first observation.
			if(deno!=0) p[j]=zahler[j]/nenner[j];
		}

		int[] factors=getFactors();
		for(int ob=0;ob<obs.size();ob++)
		{
			boolean wert=true;
			int anzahlunbeobachtet=0;
			double[] indexsumme=new double[p.length];
			for(int i=0;i<p.length;i++)
			{
				indexsumme[i]=0;
			}
			Observation o=(Observation)obs.elementAt(ob);
			int[] values=o.getValues();
			for(int a=0;a<vars.size();a++)
			{
				if(values[getVarSafe(a).getIndex()]==-1)
				{
					wert=false;
					// Any unobserved value marks the global forest state as incomplete.
					LEGForest.UNCOMPLETE=2;
					anzahlunbeobachtet++;

					if(this instanceof LEG)
					{
						for(int b=0;b<p.length;)
						{
							for(int d=0;d<getVarSafe(a).getArity();d++)
							{
								for(int e=0;e<factors[a];e++)
								{
									b++;
								}
							}
						}
					}
				}
			}
			// Only observed variables add to the index, so unobserved ones start at value 0.
			int index=0;
			for(int j=0;j<getVarCount();j++)
			{
				if(values[getVarSafe(j).getIndex()]>=0)
				{
					index=index+factors[j]*values[getVarSafe(j).getIndex()];
				}
			}
			if(wert)
			{
				// all values observed => only increase nenner and zahler
				for(int i=0;i<p.length;i++)
				{
					// A complete observation adds one count to its cell and one sample to every
					// cell; e.g. 1/2 becomes (1+1)/3.
					if(i==index) zahler[i]++;
					nenner[i]++;
					p[i]=zahler[i]/nenner[i];
				}
			}
			else
			{
				int[] fac=getFactors();
				for(int c=0;c<getVarCount();c++)
				{
					// A zero factor marks an observed variable, whose values are not spread over.
					if(values[getVarSafe(c).getIndex()]>=0) fac[c]=0;
				}
				ind=new int[p.length];
				for(int i=0;i<ind.length;i++)
				{
					ind[i]=0;
				}
				for(int c=getVarCount()-1;c>=0;c--)
				{
					// Starting from index, the marks are spread over every value of each
					// unobserved variable, marking all matching cells.
					if(fac[c]!=0) ind[index]=1;
					for(int i=0;i<ind.length;i++)
					{
						if(ind[i]==1)
						{
							for(int a=1;a<getVarSafe(c).getArity();a++)
							{
								i+=fac[c];
								ind[i]=1;
							}
						}
					}
				}
				double summe=0;
				double prozent=0;
				for(int i=0;i<ind.length;i++)
				{
					if(ind[i]==1)
					{
						summe++;
						prozent+=zahler[i];
					}
				}
				// Without learnP, or before any marked cell has a count, the observation is split
				// evenly, e.g. 0.5 per cell when one binary variable is unobserved.
				if(!learnP||prozent==0)
				{
					for(int r=0;r<p.length;r++)
					{
						if(ind[r]==1) zahler[r]+=1/summe;
						nenner[r]++;
						p[r]=zahler[r]/nenner[r];
					}
				}
				else
				{
					for(int r=0;r<p.length;r++)
					{
						// With learnP the observation is split in proportion to the current counts
						// of the marked cells.
						if(ind[r]==1) zahler[r]+=1*zahler[r]/prozent;
						nenner[r]++;
						p[r]=zahler[r]/nenner[r];
					}
				}
			}
			deno++;
		}

		for(int i=1;i<neighbors.size();i++)
		{
			ProbTable son=(ProbTable)neighbors.elementAt(i);
			// Children start again from the given denominator, not the one counted up here.
			son.learnDatabase(obs,n,denominator,learnP);
		}
	}

	public void setInd(int[] ind,int fac,int j,int start)
	{
		// A zero factor means an observed variable, so nothing is marked.
		if(fac==0)
		{
			return;
		}
		ind[start]=1;
		for(int i=0;i<ind.length;i++)
		{
			if(ind[i]==1)
			{
				for(int a=1;a<getVarSafe(j).getArity();a++)
				{
					i=i+fac;
					ind[i]=1;
				}
			}
		}
	}

	/**
	 * Compute the current local entropy of this table
	 *
	 * @return local LEG absolute entropy
	 */
	double localEntropy()
	{
		double e=0;

		for(int i=p.length-1;i>=0;i--) if(p[i]!=0.0) e-=p[i]*Math.log(p[i]);

		e=e/Math.log(2);
		return(e);
	}

	/**
	 * This routine spans the multiply connected network to a tree. The routine
	 * is used when the tree construction algorithm is called.
	 */
	void makeTree(ProbTable parent,Vector legs)
	{
		// remove self
		legs.removeElement(this);

		// set parent in neighbor vector
		if(parent!=null)
		{
			// The parent is removed first so it is not listed twice once placed at index 0.
			neighbors.removeElement(parent);
			neighbors.insertElementAt(parent,0);
		}
		else
			neighbors.insertElementAt(null,0);;

		// spawn to children
		for(int i=1;i<neighbors.size();i++)
		{
			ProbTable n=(ProbTable)neighbors.elementAt(i);
			n.makeTree(this,legs);
		}
	}

	/**
	 * Multiply table configurations by using indices
	 *
	 * @param il the index list to configurations
	 * @param f the factor of different configurations
	 */
	void multiplyConfigs(IndexList il,double f)
	{
		// Zero is written directly and a factor of 1.0 skips the loop.
		if(f==0.0)
		{
			int[] indices=il.indices;
			for(int i=indices.length-1;i>=0;p[indices[i--]]=0.0){}
			return;
		}
		else if(f!=1.0)
		{
			int[] indices=il.indices;
			for(int i=indices.length-1;i>=0;p[indices[i--]]*=f){}
		}
	}

	/**
	 * Call norm() function of all neighbors
	 */
	void normTree() throws KBE
	{
		norm();
		for(int i=1;i<neighbors.size();i++)
		{
			ProbTable son=(ProbTable)neighbors.elementAt(i);
			son.normTree();
		}
	}

	/**
	 * Divide all tables of the tree by the given normalize-factor.
	 *
	 * @param sum the worldwide probability sum
	 */
	void normTree(double sum) throws KBE
	{
		// set local probabilities
		for(int i=p.length-1;i>=0;p[i--]/=sum){}

		for(int i=1;i<neighbors.size();i++)
		{
			ProbTable son=(ProbTable)neighbors.elementAt(i);
			son.normTree(sum);
		}
	}

	/**
	 * Resets the whole table tree to uniform start values.
	 */
	void reset() throws KBE
	{
		// E.g. a table of 4 cells gets 0.25 in each.
		double x=1.0/p.length;

		for(int i=p.length-1;i>=0;p[i--]=x){}
		for(int i=1;i<neighbors.size();i++)
		{
			ProbTable son=(ProbTable)neighbors.elementAt(i);
			son.reset();
		}
	}

	/**
	 * Copy temporariliy saved data back to current data. This is only called
	 * when a previous initCopy() call was issued before.
	 */
	void restoreCopy()
	{
		// Requires a prior initCopy(); clearing copyP makes isEvidenceAssigned() false again.
		System.arraycopy(copyP,0,p,0,p.length);
		copyP=null;
		for(int i=1;i<neighbors.size();i++)
		{
			ProbTable son=(ProbTable)neighbors.elementAt(i);
			son.restoreCopy();
		}
	}

	/**
	 * Return the sum of all table cells
	 *
	 * @return the sum of p[]
	 */
	double sum()
	{
		double sum=0.0;
		int i=p.length-1;
		while(i>=0) sum+=p[i--];
		return(sum);
	}

	/**
	 * Add probabilities of table configurations by using indices
	 *
	 * @param il the index list to configurations (config->p[]-indices)
	 * @return the sum of the p[]-results, selected by the index array
	 */
	double sumConfigs(IndexList il)
	{
		double sum=0.0;
		int[] indices=il.indices;
		int i=indices.length-1;
		while(i>=0) sum+=p[indices[i--]];
		return(sum);
	}

	/**
	 * Add probabilities of all configurations containing a value_index of one
	 * specified variable.
	 *
	 * @param var the variable having assigned a value
	 * @param valIndex the value
	 * @return worldwide probability of specified variable.value relationship
	 */
	double sumValueConfigs(Variable var,int valIndex) throws KBE
	{
		if(valIndex<0||valIndex>=var.getArity()) throw new KBE(KBE.VALINDEX);
		int x=vars.indexOf(var);
		if(x<0) throw new KBE(KBE.FATAL,"ProbTable.sumValueConfigs");

		// compute iteration limits
		int left=1;
		// left is the stride of the variable and right the count of blocks after it.
		for(int i=0;i<x;i++) left*=getVar(i).getArity();
		int right=1;
		for(int i=x+1;i<getVarCount();i++) right*=getVar(i).getArity();

		// do sum
		int gap=(var.getArity()-1)*left;
		double sum=0.0;
		// E.g. arities [2,3,2], variable 1, value 2: left=2, right=2, gap=4, so p[4], p[5], p[10]
		// and p[11] are summed.
		int i=left*valIndex;
		for(int j=0;j<right;j++)
		{
			for(int k=0;k<left;k++) sum+=p[i++];
			// skip other values
			i+=gap;
		}
		return(sum);
	}

	/**
	 * The protected constructor to create a new probability table from a base
	 * one
	 *
	 * @param base the base probability table
	 * @param nvl the variable list for the new table (must include the
	 *        base-table)
	 */
	ProbTable(ProbTable base,VarList nvl,boolean withoutEvidence)
	{
		super(base,nvl);
		p=new double[base.p.length];
		psik=new double[p.length];
		System.arraycopy(base.p,0,p,0,p.length);

		// copy copyp[] as well
		if(!withoutEvidence&&base.copyP!=null)
		{
			// Evidence copies are taken only when withoutEvidence is false.
			copyP=new double[base.copyP.length];
			System.arraycopy(base.copyP,0,copyP,0,copyP.length);
		}
	}

	/**
	 * The protected constructor to make a deep copy
	 *
	 * @param base the base probability table
	 */
	ProbTable(ProbTable base)
	{
		super(base);
		p=new double[base.p.length];
		psik=new double[p.length];
		System.arraycopy(base.p,0,p,0,p.length);
	}

	/**
	 * Compute one configuration probability; the table contains all variables
	 * (complete table)
	 */
	double computeConfig(int[] val) throws KBE
	{
		// get trivial numbers
		int varCount=getVarCount();

		// translate parameter
		int[] v=new int[varCount];
		// val is indexed by the variables' global index and reordered to this table's order; -1
		// entries are summed over.
		for(int i=0;i<varCount;i++) v[i]=val[getVar(i).getIndex()];

		// get the result
		return(sumConfigs(v));
	}

	/**
	 * Compute the probability of a single configuration, even if this
	 * configuration is created by a node's subtree. That is, the probability
	 * table does not have to contain all (sub) variables. The configuration
	 * values have to be indexedved from 0 to variable's arity - 1.
	 *
	 * @param val the single configuration value
	 * @return worldwide probability of given config
	 * @see VarVector
	 */
	double computeConfigTree(int[] val) throws KBE
	{
		double p=computeConfig(val);
		// The product stops early once it reaches 0.0.
		for(int i=1;p!=0.0&&i<neighbors.size();i++)
		{
			ProbTable son=(ProbTable)neighbors.elementAt(i);

			// the son's knows about its configuration input (via "val")
			double ps=son.computeConfigTree(val);

			p*=ps;
		}
		return(p);
	}

	/**
	 * Normalize the whole table, so that the the configuration values sum-up to
	 * 1.0; throws a KBE if the table sums up to zero
	 */
	void norm(/*DO NOT CHANGE parameters!*/) throws KBE
	{
		double sum=0.0;
		for(int i=p.length-1;i>=0;i--) sum+=p[i];
		// E.g. [1,3] becomes [0.25,0.75].
		if(sum==0.0) throw new KBE(KBE.LEG_ZERO);
		for(int i=p.length-1;i>=0;i--) p[i]/=sum;
	}

	/**
	 * Count the probabilities of the table. WARNING: v[x] == -1 means (this is
	 * a joker) that we are interested in joint probability of the variable's
	 * complete arity. This is different to KBase.UNKNOWN referring to a single
	 * value!
	 */
	private double sumConfigs(/*DO NOT CHANGE parameters!*/int[] v,int[] a,
			int[] f)
	{
		// E.g. f=[1,2], a=[2,3], v=[1,-1]: base is 1 and p[1]+p[3]+p[5] is returned; with no
		// jokers only p[base] is read.
		int base=0;
		int[] out=new int[v.length+1];
		int outCount=0;
		int loopCount=1;
		int varCount=getVarCount();

		// find out
		for(int i=0;i<varCount;i++)
			if(v[i]>=0)
				base+=v[i]*f[i];
			else
			{
				out[outCount++]=i;
				loopCount*=a[i];
			}

		// set null vector
		int[] u=new int[outCount+1];

		double sum=0.0;
		for(int i=0;i<loopCount;i++)
		{
			// set the base by using the jokers
			int index=base;
			for(int j=0;j<outCount;j++) index+=u[j]*f[out[j]];
			sum+=p[index];

			// compute next joker configuration
			u[0]++;
			// Counter over joker values; loopCount, not this carry, ends the enumeration.
			for(int j=0;u[j]==a[out[j]];u[j]++) u[j++]=0;
		}
		return(sum);
	}

	/**
	 * The following function is the basic one-configuration function; it
	 * computes the sum of joker entries.
	 * 
	 * Note that there are calls with arrays too short for allocating arity and
	 * factor vectors. Therefore these arrays are dynamically allocated again.
	 */
	double sumConfigs(int[] v)
	{
		// get trivial numbers
		int[] a=getArities();
		int[] f=getFactors();

		return(sumConfigs(v,a,f));
	}

	void dump() throws KBE
	{
		int[] v=new int[getVarCount()+1];
		int arities[]=getArities();

		double sum=0.0;
		for(int i=0;i<p.length;i++)
		{
			String text=i+" (";
			while(text.length()<7) text=" "+text;
			for(int j=0;j<getVarCount();j++) text+=""+v[j];
			text+="): "+p[i];
			System.out.println(text);

			sum+=p[i];
			v[0]++;
			for(int j=0;v[j]==arities[j];)
			{
				v[j++]=0;
				if(j==getVarCount()) break;
				v[j]++;
			}
		}
	}

	void dumpTree() throws KBE
	{
		String text=getClass().getName()+": ";
		for(int i=0;i<getVarCount();i++)
			text+="  "+getVar(i).getName()+"("+getVar(i).getIndex()+")";
		System.out.println(text);
		dump();

		for(int i=1;i<neighbors.size();i++)
		{
			ProbTable n=(ProbTable)neighbors.elementAt(i);
			n.dumpTree();
		}
	}

	/**
	 * Test consistency of the whole tree and the sums of its tables
	 */
	int test(double threshold,double worst[]) throws KBE
	{
		int sum=0;
		for(int i=1;i<neighbors.size();i++)
		{
			ProbTable son=
				(ProbTable)neighbors.elementAt(i);
			// The table with more variables is compared against the one with fewer.
			if(getVarCount()>son.getVarCount())
				sum+=test(son,threshold,worst);
			else
				sum+=son.test(this,threshold,worst);
			sum+=son.test(threshold,worst);
		}

		/* test sum for LEGs */
		double s=0.0;
		for(int i=0;i<p.length;i++) s+=p[i];
		// Only reported on the console; it does not add to the returned count.
		if(Math.abs(s-1.0)>=threshold)
			System.out.println("LEG sum unequal 1.0: "+s);

		return(sum);
	}

	/**
	 * Test consistency of two probability tables
	 */
	int test(ProbTable sub,double threshold,double[] worst) throws KBE
	{
		int varCount=getVarCount();
		int[] a=getArities();
		int[] v=new int[getVarCount()+1];
		int[] in=new int[varCount];
		int inCount=0;
		for(int i=0;i<varCount;i++)
		{
			// Sub's cells are read in order while the shared variables here are counted in the
			// same order, so they must appear in the same relative order; the others are jokers.
			if(sub.contains(getVarSafe(i)))
				in[inCount++]=i;
			else
				v[i]=-1;
		}

		int x=0;
		for(int i=0;i<sub.p.length;i++)
		{
			double sum=sumConfigs(v);
			double diff=Math.abs(sum-sub.p[i]);
			if(diff>=threshold)
			{
				if(diff>worst[0])
				{
					System.out.println("Test failed ("+this+" - "+sub+"): "+
						sum+" != "+sub.p[i]);
					worst[0]=diff;
				}
				worst[1]+=diff;
				x++;
			}
			// worst[0] keeps the largest difference, worst[1] their sum, and the return value
			// counts failing cells.
			v[in[0]]++;
			for(int j=0;v[in[j]]==a[in[j]];v[in[j]]=0,v[in[++j]]++){}
		}
		return(x);
	}
}
// EOF
