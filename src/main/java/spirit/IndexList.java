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

	/**
	 * Every configuration index of the table that il lacks. Written with the structure part
	 * (issue K2).
	 */
	void remainder(IndexList il,ProbTable table) throws KBE
	{
		throw new KBE(17,"IndexList.remainder");
	}

	IndexList join(IndexList il) throws KBE
	{
		throw new KBE(17,"IndexList.join");
	}
}
