package spirit;

/**
 * The table over the variables two adjacent LEGs share; neighbor 0 is the parent LEG, neighbor
 * 1 the child LEG.
 */
class Separator extends ProbTable
{
	/**
	 * Passes the marginal of one LEG on to the other (direction 1: parent to child, 0: child to
	 * parent). Written with the structure part (issue K2).
	 */
	void calibrate(int direction) throws KBE
	{
		throw new KBE(17,"Separator.calibrate");
	}
}
