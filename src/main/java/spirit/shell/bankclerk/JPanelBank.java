package spirit.shell.bankclerk;

import javax.swing.JPanel;

/**
 * A panel of the bank-clerk demo, in the bank's light colour.
 */
public class JPanelBank extends JPanel
{
	private static final long serialVersionUID = 1L;

	public JPanelBank()
	{
		setBackground(BankClerk.HELL);
	}
}
