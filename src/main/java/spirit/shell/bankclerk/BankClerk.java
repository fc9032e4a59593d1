/*
 * Runs the bank-clerk demo as a card layout of three pages: the application form, a decision panel
 * built anew on each submit, and the letter. weiter copies the form into a fresh Daten1. If any
 * field is unusable, it returns to the form with an error text. Otherwise it resets the shell's
 * evidence, sets evidence on variables 0 to 3 and shows a new EndDialog. insertV, insertV1,
 * printing and abschluss work on the daten and brief left by the last weiter and letter, and
 * neuerAntrag clears the form, the decision and the evidence.
 */
package spirit.shell.bankclerk;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import spirit.KBE;
import spirit.shell.SPIRITshell;
import spirit.shell.ShellKBase;

/**
 * The bank-clerk demo: the application form, the decision panel (EndDialog) and the letter. The
 * form's data become evidence in the shell's knowledge base, from which the decision panel takes
 * its utilities.
 */
public class BankClerk extends JPanel implements ActionListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * Light, middle and dark blue of the demo; JButtonBank and JLabelBank take HELL and DUNKEL for
	 * their colours.
	 */
	static Color HELL = new Color(165, 192, 229);
	static Color MITTEL = new Color(76, 113, 186);
	static Color DUNKEL = new Color(16, 38, 116);
	/** the form's error for each code of a bad field (the codes of Vertrag_1) */
	private static final String[] FEHLER = new String[16];
	/**
	 * Indexed by the codes that Daten1.fehler and the letters' KBE return; only codes 1, 3, 7 and
	 * 9 to 15 have a text, and any other code gets the generic message in formularFehler.
	 */
	static
	{
		FEHLER[1] = "Bitte geben Sie einen Kreditbetrag von mindestens 100 Euro ein.";
		FEHLER[3] = "Bitte geben Sie Ihr monatliches Nettoeinkommen als Zahl ein.";
		FEHLER[7] = "Bitte geben Sie Vor- und Nachnamen ein.";
		FEHLER[9] = "Bitte geben Sie Straße und Hausnummer ein.";
		FEHLER[10] = "Bitte prüfen Sie die Postleitzahl (5 Ziffern) und den Verwendungszweck.";
		FEHLER[11] = "Bitte geben Sie den Ort ein.";
		FEHLER[12] = "Bitte prüfen Sie das Geburtsdatum (Tag, Monat, Jahr; mindestens 18 Jahre).";
		FEHLER[13] = "Bitte geben Sie den Arbeitgeber ein.";
		FEHLER[14] = "Bitte prüfen Sie das Datum \"beschäftigt seit\" (Tag, Monat, Jahr).";
		FEHLER[15] = "Bitte geben Sie die nachhaltigen Ausgaben als Zahl ein.";
	}
	SPIRITshell shell;
	/**
	 * The cards are named formular, brief and entscheidung; entscheidung exists only after the
	 * first successful weiter, and until then CardLayout.show ignores that name.
	 */
	private CardLayout karten = new CardLayout();
	private JPanel seiten = new JPanel(karten);
	JTextField vname = new JTextField(12), nname = new JTextField(12), str = new JTextField(25),
		plz = new JTextField(6), ort = new JTextField(18), gd1 = new JTextField(2),
		gd2 = new JTextField(2), gd3 = new JTextField(4), beruf = new JTextField(25),
		xseit1 = new JTextField(2), xseit2 = new JTextField(2), xseit = new JTextField(4),
		einkommen = new JTextField(8), ausgaben = new JTextField(8),
		kreditbetrag = new JTextField(8), zweck = new JTextField(25);
	/**
	 * Daten1 parses the items of kinder and laufzeit with Integer.parseInt and compares famStand
	 * with "verheiratet", so these must stay plain numbers and these exact words.
	 */
	JComboBox<String> famStand = new JComboBox<String>(new String[] { "ledig", "verheiratet",
		"geschieden", "verwitwet" });
	JComboBox<String> kinder = new JComboBox<String>(new String[] { "0", "1", "2", "3", "4", "5" });
	JComboBox<String> laufzeit = new JComboBox<String>(new String[] { "12", "24", "36", "48",
		"60", "72" });
	JCheckBox b = new JCheckBox("Vermögen vorhanden"), g = new JCheckBox("Bürge vorhanden"),
		d = new JCheckBox("Kunde als positiv bekannt"),
		e = new JCheckBox("keine notleidenden Altkredite");
	/** the form's error */
	JLabel fehler = new JLabel(" ");
	/** messages below every page */
	JLabel meldung = new JLabelBank(" ");
	JButton weiter = new JButton("Weiter zur Entscheidung");
	private JButton drucken = new JButton("Drucken");
	private JButton zurueck = new JButton("Zurück zur Entscheidung");
	/**
	 * Replaced by each weiter; the decision panel, the letters and abschluss read it.
	 */
	Daten1 daten;
	EndDialog endDialog;
	/**
	 * The letter shown last; printing and the outcome message of abschluss use it.
	 */
	Vertrag_1 brief;
	private JScrollPane briefScroll = new JScrollPane();

	public BankClerk(SPIRITshell shell)
	{
		this.shell = shell;
		setLayout(new BorderLayout());
		JPanel formular = new JPanelBank();
		formular.setLayout(new BorderLayout());
		formular.add("North", titel("Kreditantrag"));
		JPanel felder = new JPanelBank();
		felder.setLayout(new GridBagLayout());
		zeile(felder, "Vorname, Nachname", vname, nname);
		zeile(felder, "Straße, Hausnummer", str);
		zeile(felder, "Postleitzahl, Ort", plz, ort);
		zeile(felder, "Geburtsdatum (Tag, Monat, Jahr)", gd1, gd2, gd3);
		zeile(felder, "Familienstand", famStand);
		zeile(felder, "unterhaltspflichtige Personen", kinder);
		zeile(felder, "Arbeitgeber", beruf);
		zeile(felder, "dort beschäftigt seit (Tag, Monat, Jahr)", xseit1, xseit2, xseit);
		zeile(felder, "mtl. Nettoeinkommen (Euro)", einkommen);
		zeile(felder, "nachhaltige Ausgaben (Euro)", ausgaben);
		zeile(felder, "Kreditbetrag (Euro)", kreditbetrag);
		zeile(felder, "Laufzeit (Monate)", laufzeit);
		zeile(felder, "Verwendungszweck", zweck);
		zeile(felder, "Sicherheiten", b, g);
		zeile(felder, "Bisherige Kundenbeziehung", d, e);
		JPanel mitte = new JPanelBank();
		mitte.add(felder);
		formular.add("Center", mitte);
		JPanel unten = new JPanelBank();
		fehler.setForeground(Color.red);
		unten.add(fehler);
		unten.add(weiter);
		weiter.addActionListener(this);
		formular.add("South", unten);
		seiten.add(formular, "formular");
		JPanel briefSeite = new JPanelBank();
		briefSeite.setLayout(new BorderLayout());
		briefSeite.add("North", titel("Mitteilung an den Antragsteller"));
		briefSeite.add("Center", briefScroll);
		JPanel knoepfe = new JPanelBank();
		knoepfe.setLayout(new FlowLayout(FlowLayout.RIGHT));
		knoepfe.add(drucken);
		knoepfe.add(zurueck);
		drucken.addActionListener(this);
		zurueck.addActionListener(this);
		briefSeite.add("South", knoepfe);
		seiten.add(briefSeite, "brief");
		add("Center", seiten);
		add("South", meldung);
		// 36 months, the same default that Daten1 starts with and neuerAntrag restores.
		laufzeit.setSelectedItem("36");
	}

	private static JPanel titel(String text)
	{
		JPanel p = new JPanelBank();
		p.setLayout(new FlowLayout(FlowLayout.LEFT));
		p.setBackground(DUNKEL);
		p.add(new JLabel("<html><font color=#A5C0E5 size=\"6\" face=\"Comic Sans MS\">Bank SPIRIT32: "
			+ text + "</font></html>"));
		return p;
	}

	private static void zeile(JPanel p, String text, JComponent... c)
	{
		// The label takes a RELATIVE cell and the panel of controls the REMAINDER cell, so each
		// call adds exactly one grid row of two columns.
		GridBagConstraints r = new GridBagConstraints();
		r.anchor = GridBagConstraints.WEST;
		r.insets = new Insets(1, 5, 1, 5);
		r.gridwidth = GridBagConstraints.RELATIVE;
		p.add(new JLabelBank(text), r);
		JPanel z = new JPanelBank();
		z.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		for (int i = 0; i < c.length; i++)
		{
			// Check boxes blend into the light background; text fields and combo boxes get white.
			c[i].setBackground(c[i] instanceof JCheckBox ? HELL : Color.white);
			z.add(c[i]);
		}
		r.gridwidth = GridBagConstraints.REMAINDER;
		p.add(z, r);
	}

	public void actionPerformed(ActionEvent ev)
	{
		// The print button lives only on the letter page, which is shown only through zeige, so
		// brief is set whenever it can be pressed.
		if (ev.getSource() == weiter)
			weiter();
		else if (ev.getSource() == drucken)
			brief.printStart();
		else if (ev.getSource() == zurueck)
			karten.show(seiten, "entscheidung");
	}

	/**
	 * Takes the form: with a bad field it shows the form's error, else it sets the evidence and
	 * shows the decision panel.
	 */
	void weiter()
	{
		// A fresh Daten1 on every submit, since Daten1 computes its utilities once and caches
		// them; reusing one would keep the utilities of the earlier evidence.
		daten = new Daten1();
		daten.vname = vname.getText();
		daten.nname = nname.getText();
		daten.str = str.getText();
		daten.plz = plz.getText();
		daten.ort = ort.getText();
		daten.gd1 = gd1.getText();
		daten.gd2 = gd2.getText();
		daten.gd3 = gd3.getText();
		daten.famStand = (String) famStand.getSelectedItem();
		daten.kinder = (String) kinder.getSelectedItem();
		daten.beruf = beruf.getText();
		daten.xseit1 = xseit1.getText();
		daten.xseit2 = xseit2.getText();
		daten.xseit = xseit.getText();
		daten.einkommen = einkommen.getText();
		daten.ausgaben = ausgaben.getText();
		daten.kreditbetrag = kreditbetrag.getText();
		daten.laufzeit = (String) laufzeit.getSelectedItem();
		daten.zweck = zweck.getText();
		daten.b = b.isSelected();
		daten.g = g.isSelected();
		daten.d = d.isSelected();
		daten.e = e.isSelected();
		// Code of the first unusable field in Daten1's check order: an empty first name gives 7,
		// unless the credit amount is also unusable, which is checked first and gives 1.
		int code = daten.fehler();
		if (code != 0)
		{
			formularFehler(code);
			return;
		}
		ShellKBase skb = shell.getskb();
		try
		{
			// A failed reset is only reported; the new evidence is still set.
			skb.resetEvidence();
		} catch (KBE kbe)
		{
			shell.displayError(kbe);
		}
		// Variable 0 gets the burden index 0 to 2, variable 1 is 1 when there are assets or a
		// guarantor, and variables 2 and 3 follow the known-customer and no-bad-loans boxes.
		skb.requestEvidenceAssignment(0, daten.belastung());
		skb.requestEvidenceAssignment(1, daten.getb() || daten.getg() ? 1 : 0);
		skb.requestEvidenceAssignment(2, daten.getd() ? 1 : 0);
		skb.requestEvidenceAssignment(3, daten.gete() ? 1 : 0);
		fehler.setText(" ");
		meldung.setText(" ");
		// The previous decision panel is removed so the card name entscheidung refers only to the
		// new one built on this daten.
		if (endDialog != null)
			seiten.remove(endDialog);
		endDialog = new EndDialog(this, skb, null, daten);
		seiten.add(endDialog, "entscheidung");
		karten.show(seiten, "entscheidung");
	}

	private void formularFehler(int code)
	{
		// Codes past the array or without a text fall back to the generic request; the form page
		// is shown again, which also brings the user back there when a letter's KBE lands here.
		fehler.setText(code < FEHLER.length && FEHLER[code] != null ? FEHLER[code]
			: "Bitte prüfen Sie Ihre Angaben.");
		karten.show(seiten, "formular");
	}

	/** credit granted: the offer */
	public void insertV()
	{
		try
		{
			// Vertrag is handed to zeige as a Vertrag_1, and abschluss tells the two letters apart
			// with instanceof Vertrag.
			zeige(new Vertrag(shell, "Kreditangebot", shell, shell.getskb(), null, daten));
		} catch (KBE kbe)
		{
			// The KBE's code is read as a form error code, so the user sees which field to fix.
			formularFehler(kbe.getCode());
		}
	}

	/** credit refused: the refusal */
	public void insertV1()
	{
		try
		{
			zeige(new Vertrag_1(shell, "Absage", shell, shell.getskb(), null, daten));
		} catch (KBE kbe)
		{
			formularFehler(kbe.getCode());
		}
	}

	private void zeige(Vertrag_1 v)
	{
		brief = v;
		briefScroll.setViewportView(v);
		karten.show(seiten, "brief");
	}

	/** an empty form for the next applicant; the evidence is retracted */
	public void neuerAntrag()
	{
		// Clearing the decision makes abschluss refuse until the clerk decides again.
		EndDialog.resetSelected();
		JTextField[] t = { vname, nname, str, plz, ort, gd1, gd2, gd3, beruf, xseit1, xseit2, xseit,
			einkommen, ausgaben, kreditbetrag, zweck };
		for (int i = 0; i < t.length; i++)
			t[i].setText("");
		famStand.setSelectedIndex(0);
		kinder.setSelectedIndex(0);
		laufzeit.setSelectedItem("36");
		b.setSelected(false);
		g.setSelected(false);
		d.setSelected(false);
		e.setSelected(false);
		fehler.setText(" ");
		meldung.setText(" ");
		try
		{
			shell.getskb().resetEvidence();
		} catch (KBE kbe)
		{
			shell.displayError(kbe);
		}
		// The old EndDialog stays among the cards until the next weiter replaces it.
		karten.show(seiten, "formular");
	}

	/** back to the form with its data */
	public void formularAendern()
	{
		fehler.setText(" ");
		meldung.setText(" ");
		karten.show(seiten, "formular");
	}

	/** closes the application once the credit is decided, and starts a new one */
	public void abschluss()
	{
		// Closing is refused until a decision is selected in the EndDialog.
		if (!EndDialog.isSelected())
		{
			meldung.setText("Bitte entscheiden Sie zuerst über die Kreditvergabe.");
			return;
		}
		// The name comes from daten, which neuerAntrag leaves untouched; the message is set after
		// neuerAntrag because that call blanks meldung.
		String name = daten.getvname() + " " + daten.getnname();
		neuerAntrag();
		meldung.setText("Der Kreditantrag von " + name + " ist abgeschlossen: Kredit "
			+ (brief instanceof Vertrag ? "gewährt." : "abgelehnt."));
	}
}
