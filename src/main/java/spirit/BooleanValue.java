package spirit;

/**
 * The values 0 (false) and 1 (true) of a boolean variable. They print as "0" and "1".
 */
class BooleanValue extends NumberValue
{
	private static final long serialVersionUID=1L;

	BooleanValue(boolean b)
	{
		super(b?1:0);
	}
}
