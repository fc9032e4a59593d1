package spirit.shell.bankclerk;

import javax.swing.JLabel;

/**
 * A label of the bank-clerk demo (plain text or HTML) on the bank's light colour.
 */
public class JLabelBank extends JLabel
{
	private static final long serialVersionUID = 1L;

	public JLabelBank(String text)
	{
		super(text);
		setOpaque(true);
		setBackground(BankClerk.HELL);
		setForeground(BankClerk.DUNKEL);
	}
}
