package spirit;

/**
 * A named value of a value variable that carries a number.
 */
public class ValueValue extends NominalValue
{
	private static final long serialVersionUID=1L;

	private ValueNumberValue number;

	ValueValue(String name,double number) throws KBE
	{
		super(name);
		this.number=new ValueNumberValue(number);
	}

	ValueNumberValue getNumberValue()
	{
		return(number);
	}

	int getMemory()
	{
		return(super.getMemory()+number.getMemory());
	}

	/**
	 * The number of a value variable's value.
	 */
	public static class ValueNumberValue extends NumberValue
	{
		private static final long serialVersionUID=1L;

		ValueNumberValue(double number)
		{
			super(number);
		}
	}
}
