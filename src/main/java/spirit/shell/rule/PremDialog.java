package spirit.shell.rule;

import javax.swing.JDialog;

import spirit.shell.SPIRITshell;
import spirit.shell.ShellKBase;

/**
 * Skeleton of the premise probability editor; the rule window issue fills it.
 */
public class PremDialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	public PremDialog(ShellKBase skb, SPIRITshell owner)
	{
		super(owner, "Premise probabilities", true);
	}
}
