package spirit.bif01;

import java.io.Reader;

import spirit.KBE;
import spirit.shell.ShellKBase;

/**
 * Skeleton of the reader of BIF 0.1 files; the Bayes-net issue fills it.
 */
public class BIFv01Parser
{
	public BIFv01Parser(ShellKBase skb, Reader reader)
	{
	}

	public void parse(boolean nonSequential) throws Exception
	{
		throw new KBE(KBE.OPIMPNOW, "BIF import");
	}
}
