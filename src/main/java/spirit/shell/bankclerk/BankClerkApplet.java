package spirit.shell.bankclerk;

import javax.swing.JApplet;

/**
 * Skeleton of the bank-clerk applet; the bank-clerk issue fills it. The flag tells the shell to
 * look up its icons beside its classes.
 */
public class BankClerkApplet extends JApplet
{
	private static final long serialVersionUID = 1L;

	public static boolean applet = false;
}
