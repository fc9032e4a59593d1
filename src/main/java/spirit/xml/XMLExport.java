package spirit.xml;

import java.io.File;

import spirit.KBE;
import spirit.shell.ShellKBase;

/**
 * Skeleton of the writer of XMLBIF files; the Bayes-net issue fills it.
 */
public class XMLExport
{
	public void exportXML(ShellKBase skb, File file) throws Exception
	{
		throw new KBE(KBE.OPIMPNOW, "XML export");
	}
}
