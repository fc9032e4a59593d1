package spirit.shell.bankclerk;

import javax.swing.JApplet;

import spirit.shell.SPIRITshell;

/**
 * The bank-clerk applet. It runs a SPIRITshell, not shown, as the engine on the demo knowledge
 * base bankclerk/demos/wb.spirit learned with the database kredit.spirit-db, and shows the
 * BankClerk. The flag tells the shell to look up its icons beside its classes.
 */
public class BankClerkApplet extends JApplet
{
	private static final long serialVersionUID = 1L;

	public static boolean applet = false;
	private SPIRITshell shell;

	public void init()
	{
		applet = true;
		shell = new SPIRITshell(null, getCodeBase());
		shell.ja = this;
		shell.disableButtons();
		shell.openFile(-1);
		shell.learnDatabase(-1);
		getContentPane().add(new BankClerk(shell));
	}

	public void destroy()
	{
		shell.dispose();
	}
}
