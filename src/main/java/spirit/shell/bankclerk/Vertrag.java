package spirit.shell.bankclerk;

import java.awt.Frame;

import javax.help.HelpBroker;

import spirit.KBE;
import spirit.shell.MessageDisplay;
import spirit.shell.ShellKBase;

/**
 * The credit offer: the letter of Vertrag_1 with the offer's text, which gives the interest,
 * the fee, the total and the monthly rate.
 */
class Vertrag extends Vertrag_1
{
	private static final long serialVersionUID = 1L;

	public Vertrag(Frame owner, String title, MessageDisplay md, ShellKBase skb, HelpBroker hb,
		Daten1 daten_) throws KBE
	{
		super(owner, title, md, skb, hb, daten_);
	}

	String mitteilung()
	{
		return "<BR><BR><BR><b>Wir freuen uns, Ihnen den gew&uuml;nschten Kredit f&uuml;r den "
			+ "angegebenen Verwendungszweck (&nbsp;" + zweck + "&nbsp;) in H&ouml;he von &nbsp;"
			+ kreditbetrag + "&nbsp; Euro mit &nbsp;" + laufzeit + "&nbsp; Monaten Laufzeit "
			+ "anbieten zu k&ouml;nnen.</b><BR><BR>"
			+ "Zinssatz: " + zins + " % im Jahr (effektiv " + zinsE + " %)<BR>"
			+ "Bearbeitungsgeb&uuml;hr: " + bearbeitung + " Euro<BR>"
			+ "Gesamtbetrag: " + gesamtbetrag + " Euro<BR>"
			+ "monatliche Rate: " + rate + " Euro</TD>";
	}
}
