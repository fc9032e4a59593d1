// Stand-in for the helper class faw.util.Toolbox of the authors' utility library, which can't
// be had. Only the member the SPIRIT shell calls: number formatting for a fixed field.
package faw.util;

import java.util.Locale;

public class Toolbox
{
	/**
	 * Formats a number into a field of fieldSize characters: as many decimals as fit, an
	 * exponent if even the integer part does not fit, padded with spaces on the left. For
	 * example 0.123456 in 5 gives "0.123", 0 in 5 gives "0.000".
	 */
	public static String doubleString(double value, int fieldSize)
	{
		if (Double.isNaN(value) || Double.isInfinite(value))
		{
			return pad(String.valueOf(value), fieldSize);
		}
		int sign = value < 0 ? 1 : 0;
		int intDigits = Math.max(1, (int) Math.floor(Math.log10(Math.abs(value))) + 1);
		for (int decimals = fieldSize - sign - intDigits - 1; decimals >= 0; decimals--)
		{
			String s = String.format(Locale.US, "%." + decimals + "f", value);
			if (s.length() <= fieldSize)
			{
				return pad(s, fieldSize);
			}
		}
		for (int decimals = Math.max(0, fieldSize - sign - 6); decimals >= 0; decimals--)
		{
			String s = String.format(Locale.US, "%." + decimals + "E", value);
			if (s.length() <= fieldSize || decimals == 0)
			{
				return pad(s, fieldSize);
			}
		}
		return String.valueOf(value);
	}

	private static String pad(String s, int fieldSize)
	{
		StringBuffer b = new StringBuffer();
		for (int i = s.length(); i < fieldSize; i++)
		{
			b.append(' ');
		}
		return b.append(s).toString();
	}
}
