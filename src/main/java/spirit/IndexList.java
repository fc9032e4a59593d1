package spirit;

/**
 * A list of configuration indices of a probability table.
 */
class IndexList
{
	int[] indices=new int[0];

	IndexList()
	{
	}

	int getMemory()
	{
		return(indices.length*4+4);
	}

	IndexList(int[] indices)
	{
		this.indices=indices;
	}

	/**
	 * Every configuration index of the table that il lacks.
	 */
	void remainder(IndexList il,ProbTable table)
	{
		boolean[] in=new boolean[table.getTableSize()];
		for(int i=0;i<il.indices.length;i++) in[il.indices[i]]=true;
		indices=new int[in.length-il.indices.length];
		for(int c=0,n=0;c<in.length;c++)
			if(!in[c]) indices[n++]=c;
	}

	/**
	 * The indices of this list and il (which share none).
	 */
	IndexList join(IndexList il)
	{
		int[] j=new int[indices.length+il.indices.length];
		System.arraycopy(indices,0,j,0,indices.length);
		System.arraycopy(il.indices,0,j,indices.length,il.indices.length);
		return(new IndexList(j));
	}
}
