package spirit.net;

import java.io.Reader;

import spirit.KBE;
import spirit.shell.ShellKBase;

/**
 * Skeleton of the reader of HUGIN .net files; the Bayes-net issue fills it.
 */
public class NETParser
{
	public NETParser(ShellKBase skb, Reader reader)
	{
	}

	public void parse() throws Exception
	{
		throw new KBE(KBE.OPIMPNOW, "NET import");
	}
}
