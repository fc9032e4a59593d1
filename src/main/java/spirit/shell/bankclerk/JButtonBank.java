package spirit.shell.bankclerk;

import javax.swing.JButton;

/**
 * Shows a value beside a choice of the decision panel, e.g. "( Nutzen: 120 )". It only displays
 * and takes no focus.
 */
public class JButtonBank extends JButton
{
	private static final long serialVersionUID = 1L;

	public JButtonBank(String text)
	{
		super(text);
		setBackground(BankClerk.HELL);
		setForeground(BankClerk.DUNKEL);
		setBorderPainted(false);
		setFocusable(false);
	}
}
