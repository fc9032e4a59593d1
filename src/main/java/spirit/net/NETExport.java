package spirit.net;

import java.io.PrintWriter;

import spirit.KBE;
import spirit.shell.ShellKBase;

/**
 * Skeleton of the writer of HUGIN .net files; the Bayes-net issue fills it.
 */
public class NETExport
{
	public static void exportNET(ShellKBase skb, PrintWriter pw) throws Exception
	{
		throw new KBE(KBE.OPIMPNOW, "NET export");
	}
}
