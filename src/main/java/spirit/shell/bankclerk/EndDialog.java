/*
 * Builds the decision panel for a credit application, which runs in three stages: whether to hold
 * a counselling conversation, what that conversation produced, and whether to grant the credit.
 * Each stage shows utility figures read from Daten1: F1 and F2 for the conversation choice, and K1
 * to K6 for the credit choice. The option with the larger figure is pre-highlighted with the
 * MITTEL background. The item and action listeners share the button fields and move the panel
 * between states: they show one pair of the eight utility buttons, and they enable the credit
 * radios only once a path is known. Picking a credit radio reports to the owner through insertV or
 * insertV1, and the static isSelected and resetSelected let other code query or drop that choice.
 */
package spirit.shell.bankclerk;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.help.HelpBroker;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import spirit.shell.ShellKBase;

public class EndDialog extends JPanel implements ItemListener, ActionListener{
	
	private static final long serialVersionUID = 1L;
	BankClerk owner;
	private JRadioButton beratern;
	private JRadioButton beratern2;
	private JRadioButton beraterj;
	private JRadioButton beraterj2;
	/**
	 * Static so that isSelected and resetSelected can reach them without an instance; each new
	 * EndDialog overwrites them, so they belong to the most recently built panel.
	 */
	private static JRadioButton kreditn;
	private static JRadioButton kreditj;
	ButtonGroup egroup;
	ButtonGroup dgroup;
	/**
	 * The eight utility buttons are static too, and each call to wert replaces the six outcome
	 * buttons.
	 */
	static JButton kreditJaNutzen;
	static JButton kreditNeinNutzen;
	static JButton jaPositivNutzenJa;
	static JButton jaPositivNutzenNein;
	static JButton jaNegativNutzenJa;
	static JButton jaNegativNutzenNein;
	static JButton neinNutzenJa;
	static JButton neinNutzenNein;
	JButton bbutton;
	public ShellKBase skb;
	private Daten1 daten;
	
	public EndDialog(BankClerk owner, ShellKBase skb, HelpBroker hb, Daten1 daten) {
		this.owner = owner;
		this.skb = skb;
		this.daten = daten;
		setBackground(BankClerk.HELL);
		
		Dimension ss = Toolkit.getDefaultToolkit().getScreenSize();
	
		
		Dimension pref = new Dimension(500, 400);
		// Centres a 500 by 400 area on the screen, widened by 30; on a 1920 by 1080 screen this
		// gives x = 710, y = 340, width 530.
		setBounds((ss.width - pref.width) / 2, (ss.height - pref.height) / 2, pref.width + 30 , pref.height);
		
	    
		JPanel a1Panel = new JPanelBank();
		a1Panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		a1Panel.setBackground(BankClerk.DUNKEL);
		JPanel a2Panel = new JPanelBank();
		a2Panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		a2Panel.setBackground(BankClerk.DUNKEL);
		a2Panel.add(new JLabel("<html><p align=\"left\"><font color=#A5C0E5 size=\"6\"face=\"Comic Sans MS\">Entscheidung</font></p></html>"));
		
		 JPanel a3Panel = new JPanelBank();
		 a3Panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		 a3Panel.setBackground(BankClerk.MITTEL);
		 JPanel a4Panel = new JPanelBank();
		 a4Panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		 a4Panel.setBackground(BankClerk.MITTEL);
		 
		 JPanel a5Panel = new JPanelBank();
		 a5Panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		 a5Panel.setBackground(BankClerk.DUNKEL);
	
		JPanel a6Panel = new JPanelBank();
		a6Panel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		a6Panel.setBackground(BankClerk.DUNKEL);
		
		JButton neubutton = new JButton("Neuer Kreditantrag");
		neubutton.addActionListener(new ActionListener() {
			 
			 public void actionPerformed(ActionEvent e) {
				 owner.neuerAntrag();
			 }
		});
		a6Panel.add(neubutton);
		
		JButton weiterbutton = new JButton("Antragsformular abändern");
		weiterbutton.addActionListener(new ActionListener() {
			 
			 public void actionPerformed(ActionEvent e) {
				 owner.formularAendern();
			 }
		});
		a6Panel.add(weiterbutton);
		
		JButton weibutton = new JButton("Abschlussbearbeitung");
		weibutton.addActionListener(new ActionListener() {
			 
			 public void actionPerformed(ActionEvent e) {
				 owner.abschluss();
			 }
		});
		a6Panel.add(weibutton);
		
		
		JPanel b2Panel = new JPanelBank();
		BoxLayout boxLayoutb2 = new BoxLayout(b2Panel, BoxLayout.Y_AXIS);
		b2Panel.setLayout(boxLayoutb2);
		
		JPanel b5Panel = new JPanelBank();
		BoxLayout boxLayoutb5 = new BoxLayout(b5Panel, BoxLayout.Y_AXIS);
		b5Panel.setLayout(boxLayoutb5);
		
		JPanel b1Panel = new JPanelBank();
		BoxLayout boxLayoutb1 = new BoxLayout(b1Panel, BoxLayout.X_AXIS);
		b1Panel.setLayout(boxLayoutb1);
		
		JPanel b4Panel = new JPanelBank();
		BoxLayout boxLayoutb4 = new BoxLayout(b4Panel, BoxLayout.X_AXIS);
		b4Panel.setLayout(boxLayoutb4);
		
		
		JPanel b3Panel = new JPanelBank();
		BoxLayout boxLayoutb3 = new BoxLayout(b3Panel, BoxLayout.Y_AXIS);
		b3Panel.setLayout(boxLayoutb3);
		
		JPanel bPanel = new JPanelBank();
		BoxLayout boxLayoutb = new BoxLayout(bPanel, BoxLayout.X_AXIS);
		bPanel.setLayout(boxLayoutb);
		
		// Only the two conversation radios share this group, so choosing Ja deselects Nein and
		// vice versa.
		final ButtonGroup bgroup = new ButtonGroup();
		this.beratern = new JRadioButton("  Nein");
		beratern.setBackground(BankClerk.HELL);
		beraterj = new JRadioButton("  Ja   ");
		// Each conversation radio gets both listeners: the action branch runs only on a click,
		// while the item branch also runs on programmatic selection and deselection.
		beratern.addActionListener(this);
		beraterj.addActionListener(this);
		beraterj.setBackground(BankClerk.HELL);
		bgroup.add(beraterj);
		bgroup.add(beratern);
		beraterj.addItemListener(this);
		beratern.addItemListener(this);
		
		b1Panel.add(new JLabelBank("<html><p align=\"center\"><font color=\"#102674\" size=\"4\"face=\"Comic Sans MS\">&#160;&#160;&#160;&#160;&#160;Beratungsgespräch führen:&#160;&#160;&#160;&#160;&#160;" + "</font></p></html>"));
		b4Panel.add(new JLabelBank(" "));
		b2Panel.add(beraterj);
		b2Panel.add(beratern);
			
		
		// Creates an outcome-button set that none of the panels shown here adds; the second call
		// below replaces it, and only that later set goes into e3Panel.
		wert();
		
		// F1 is the utility of holding the conversation and F2 of skipping it; the int cast
		// truncates toward zero, so 12.7 shows as 12 and -3.9 as -3.
		b3Panel.add(new JButtonBank("( Nutzen:  " + Integer.toString((int) daten.F1(skb)) + " )"),null);
		b3Panel.add(new JButtonBank("( Nutzen:  " + Integer.toString((int) daten.F2(skb)) + " )"),null);
			

		bPanel.add(b1Panel);
		bPanel.add(b2Panel);
		bPanel.add(b5Panel);
		bPanel.add(b3Panel);
		bPanel.add(b4Panel);
			
		JPanel dPanel = new JPanelBank();
		dPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		
		
		bbutton = new JButton("Beratungsgespräch simulieren ...");
		// Disabled until the Ja conversation radio is chosen, because a simulated result only
		// makes sense after a conversation.
		bbutton.setEnabled(false);
		bbutton.addActionListener(this);
		
		
		
		
		dgroup = new ButtonGroup();
		// The radio named beratern2 carries the "positv" label and beraterj2 the "negativ" label;
		// every branch below relies on that pairing.
		beratern2 = new JRadioButton("  positv  ");
		beratern2.setBackground(BankClerk.HELL);
		beraterj2 = new JRadioButton("  negativ");
		beratern2.addActionListener(this);
		beraterj2.addActionListener(this);
		beraterj2.setBackground(BankClerk.HELL);
		dgroup.add(beraterj2);
		dgroup.add(beratern2);
		beraterj2.addItemListener(this);
		beratern2.addItemListener(this);
		
		JPanel d2Panel = new JPanelBank();
		BoxLayout boxLayoutd2 = new BoxLayout(d2Panel, BoxLayout.Y_AXIS);
		d2Panel.setLayout(boxLayoutd2);
	
		JPanel d1Panel = new JPanelBank();
		BoxLayout boxLayoutd1 = new BoxLayout(d1Panel, BoxLayout.Y_AXIS);
		d1Panel.setLayout(boxLayoutd1);
		
		JPanel d3Panel = new JPanelBank();
		BoxLayout boxLayoutd3 = new BoxLayout(d3Panel, BoxLayout.Y_AXIS);
		d3Panel.setLayout(boxLayoutd3);
		
		JLabel l = new JLabel("<html><p align=\"center\"><font color=\"#102674\" size=\"4\"face=\"Comic Sans MS\">" + "Einschätzung nach Beratungsergebnis:&#160;&#160;&#160;&#160;&#160;" + "</font></p></html>");
		d1Panel.add(l);
		d3Panel.add(bbutton);
		d2Panel.add(beraterj2);
		d2Panel.add(beratern2);
		
		dPanel.add(d1Panel);
		dPanel.add(d2Panel);
		dPanel.add(d3Panel);
		
	
		JPanel e2Panel = new JPanelBank();
		BoxLayout boxLayoute2 = new BoxLayout(e2Panel, BoxLayout.Y_AXIS);
		e2Panel.setLayout(boxLayoute2);
	
		JPanel e1Panel = new JPanelBank();
		BoxLayout boxLayoute1 = new BoxLayout(e1Panel, BoxLayout.X_AXIS);
		e1Panel.setLayout(boxLayoute1);
		
		JPanel e4Panel = new JPanelBank();
		BoxLayout boxLayoute4 = new BoxLayout(e4Panel, BoxLayout.X_AXIS);
		e4Panel.setLayout(boxLayoute4);
		
		
		JPanel e5Panel = new JPanelBank();
		BoxLayout boxLayoute5 = new BoxLayout(e5Panel, BoxLayout.Y_AXIS);
		e5Panel.setLayout(boxLayoute5);
		
		
		JPanel e3Panel = new JPanelBank();
		BoxLayout boxLayoute3 = new BoxLayout(e3Panel, BoxLayout.Y_AXIS);
		e3Panel.setLayout(boxLayoute3);
		
		JPanel ePanel = new JPanelBank();
		BoxLayout boxLayoute = new BoxLayout(ePanel, BoxLayout.X_AXIS);
		ePanel.setLayout(boxLayoute);
		
		egroup = new ButtonGroup();
		kreditj = new JRadioButton("  Ja   ");
		kreditj.setBackground(BankClerk.HELL);
		kreditn = new JRadioButton("  Nein");
		kreditn.setBackground(BankClerk.HELL);
		// The credit radios stay disabled until a path through the conversation stage fixes which
		// utility pair applies.
		kreditj.setEnabled(false);
		kreditn.setEnabled(false);
		egroup.add(kreditn);
		egroup.add(kreditj);
		kreditj.addItemListener(this);
		kreditn.addItemListener(this);
		
		e1Panel.add(new JLabelBank("<html><p align=\"center\"><font color=\"#102674\" size=\"4\"face=\"Comic Sans MS\">&#160;&#160;&#160;&#160;&#160;Kreditvergabe:&#160;&#160;&#160;&#160;&#160;" + "</font></p></html>"));
		e4Panel.add(new JLabelBank(" "));
		e2Panel.add(kreditj);
		e2Panel.add(kreditn);
		
		
		// Placeholders showing "???" until a result is known; the two credit radios stack above
		// them in the same vertical order.
		kreditJaNutzen = new JButtonBank("( Nutzen:  ??? )                        ");
		kreditNeinNutzen = new JButtonBank("( Nutzen:  ??? )");
		wert();
		// All six outcome buttons start hidden, so only the placeholders are visible until a path
		// is chosen.
		jaPositivNutzenJa.setVisible(false);
		jaNegativNutzenJa.setVisible(false);
		neinNutzenJa.setVisible(false);
		jaPositivNutzenNein.setVisible(false);
		jaNegativNutzenNein.setVisible(false);
		neinNutzenNein.setVisible(false);
		kreditJaNutzen.setEnabled(false);
		kreditNeinNutzen.setEnabled(false);
		// All eight buttons live in e3Panel at once; the listeners choose which pair is visible
		// instead of swapping components.
		e3Panel.add(kreditJaNutzen);
		e3Panel.add(kreditNeinNutzen);
		e3Panel.add(jaPositivNutzenJa);
		e3Panel.add(jaPositivNutzenNein);
		e3Panel.add(jaNegativNutzenJa);
		e3Panel.add(jaNegativNutzenNein);
		e3Panel.add(neinNutzenJa);
		e3Panel.add(neinNutzenNein);
		
	
		ePanel.add(e1Panel);
		ePanel.add(e2Panel);
		ePanel.add(e2Panel);
		ePanel.add(e3Panel);
		ePanel.add(e4Panel);
		
		
	
		Border buttonBorderb = new TitledBorder("Beratungsgespräch führen ...");
		Border emptyBorderb = new EmptyBorder(5, 5, 5, 5);
		Border compoundBorderb = new CompoundBorder(buttonBorderb, emptyBorderb);
		bPanel.setBorder(compoundBorderb);
		
		Border buttonBorderd = new TitledBorder("Ergebnis des Beratungsgesprächs ...");
		Border emptyBorderd = new EmptyBorder(5, 5, 5, 5);
		Border compoundBorderd = new CompoundBorder(buttonBorderd, emptyBorderd);
		dPanel.setBorder(compoundBorderd);
		
		Border buttonBordere = new TitledBorder("Kreditvergabe ...");
		Border emptyBordere = new EmptyBorder(5, 5, 5, 5);
		Border compoundBordere = new CompoundBorder(buttonBordere, emptyBordere);
		ePanel.setBorder(compoundBordere);
		
		setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
	
		add(a1Panel);
		add(a2Panel);
		add(bPanel);
		add(dPanel);
		add(ePanel);
		add(a5Panel);
		add(a6Panel);
		
		// Runs last because a click fires both listeners, and those touch the credit radios and
		// every utility button, which must already exist. When F2 is at least F1, including a tie,
		// Nein is clicked and the no-conversation state is set up. When F1 is larger, Ja is only
		// highlighted, so nothing is selected and the credit radios stay disabled.
		if (daten.F1(skb) > daten.F2(skb)) {
			beraterj.setBackground(BankClerk.MITTEL);
			beratern.setBackground(BankClerk.HELL);
		}
		else {
			beraterj.setBackground(BankClerk.HELL);
			beratern.setBackground(BankClerk.MITTEL);
			beratern.doClick();		
		}
		
		setVisible(true);
		
		
	}
	
	/**
	 * Returns true only while both static credit radios exist and one of them is selected; after
	 * resetSelected it returns false until a new panel is built.
	 */
	public static boolean isSelected() {
		if ((kreditj != null) && (kreditn != null)) {
			if (kreditj.isSelected() || kreditn.isSelected()) return true;
			else return false;
		}
		else return false;
	}
	
	/**
	 * Drops the static references only, leaving the components on screen untouched.
	 */
	public static void resetSelected() {
		kreditj = null;
		kreditn = null;
	}
	
	/**
	 * Reads six utilities: K1/K2 are credit Ja/Nein after a positive result, K3/K4 after a
	 * negative one, and K5/K6 without a conversation. Each call makes new button objects and does
	 * not remove earlier ones from any panel.
	 */
	public void wert() {
	jaPositivNutzenJa = new JButtonBank("( Nutzen:  " + Integer.toString((int) daten.K1(skb)) + " )");
	jaPositivNutzenNein = new JButtonBank("( Nutzen:  " + Integer.toString((int) daten.K2(skb)) + " )                        ");
	jaNegativNutzenJa = new JButtonBank("( Nutzen:  " + Integer.toString((int) daten.K3(skb)) + " )                        ");
	jaNegativNutzenNein = new JButtonBank("( Nutzen:  " + Integer.toString((int) daten.K4(skb)) + " )");
	neinNutzenJa = new JButtonBank("( Nutzen:  " + Integer.toString((int) daten.K5(skb)) + " )                        ");
	neinNutzenNein = new JButtonBank("( Nutzen:  " + Integer.toString((int) daten.K6(skb)) + " )");
	}
	
	/**
	 * No branch checks the state change, so deselection events run them as well. When the user
	 * moves from Ja to Nein, the group deselects Ja first and then selects Nein, so the Nein
	 * branch runs last and its settings win. Likewise, switching between the credit radios calls
	 * insertV for the deselected Ja and then insertV1 for the newly selected Nein, or the reverse.
	 */
	public void itemStateChanged(ItemEvent itemEvent)
	{

		// Returns the panel to the start of the conversation path. The placeholders come back, the
		// credit radios are locked again, and both result radios and the simulate button are
		// enabled, so the simulate button can run again.
		if (itemEvent.getItem() == beraterj){
			// a radio of a ButtonGroup is deselected only through its group
			dgroup.clearSelection();
			kreditj.setBackground(BankClerk.HELL);
			kreditn.setBackground(BankClerk.HELL);
			jaPositivNutzenJa.setVisible(false);
			jaNegativNutzenJa.setVisible(false);
			neinNutzenJa.setVisible(false);
			jaPositivNutzenNein.setVisible(false);
			jaNegativNutzenNein.setVisible(false);
			neinNutzenNein.setVisible(false);
			kreditJaNutzen.setVisible(true);
			kreditNeinNutzen.setVisible(true);
			kreditj.setEnabled(false);
			kreditn.setEnabled(false);
			bbutton.setEnabled(true);
			beratern2.setEnabled(true);
			beraterj2.setEnabled(true);
			beratern2.setSelected(false);
			beraterj2.setSelected(false);
			kreditJaNutzen.setEnabled(false);
			kreditNeinNutzen.setEnabled(false);
		}
		
		// The no-conversation path needs no result, so the result controls are locked and the
		// K5/K6 pair is shown.
		if (itemEvent.getItem() == beratern){							
			kreditj.setBackground(BankClerk.HELL);
			kreditn.setBackground(BankClerk.HELL);
			bbutton.setEnabled(false);
			beratern2.setEnabled(false);
			beraterj2.setEnabled(false);
			kreditJaNutzen.setVisible(false);
			kreditNeinNutzen.setVisible(false);
			jaNegativNutzenJa.setVisible(false);
			jaNegativNutzenNein.setVisible(false);
			jaPositivNutzenJa.setVisible(false);
			jaPositivNutzenNein.setVisible(false);
			neinNutzenJa.setVisible(true);
			neinNutzenNein.setVisible(true);
			dgroup.clearSelection();
			kreditj.setEnabled(true);
			kreditn.setEnabled(true);
			// Ties favour granting the credit; for example, K5 = 40 and K6 = 40 highlight Ja.
			if (daten.K5(skb) >= daten.K6(skb)) {
				kreditj.setBackground(BankClerk.MITTEL);
				kreditn.setBackground(BankClerk.HELL);
			}
			else {
				kreditj.setBackground(BankClerk.HELL);
				kreditn.setBackground(BankClerk.MITTEL);
			}
			}
		
		if (itemEvent.getItem() == kreditn){
			owner.insertV1();
		}
			
		if (itemEvent.getItem() == kreditj){
			owner.insertV();
		}
			
	}
	
	
	
	public void actionPerformed(ActionEvent e){

		// Only the result radios are cleared here, because the item branch for beraterj does the
		// rest of the reset.
		if (e.getSource() == beraterj) {
			beratern2.setSelected(false);
			beraterj2.setSelected(false);
		}
		
		// Repeats the item branch's no-conversation setup for a direct click, then returns so that
		// none of the later checks run for this event.
		if (e.getSource() == beratern) {
			beratern2.setSelected(false);
			beraterj2.setSelected(false);
			kreditJaNutzen.setVisible(false);
			kreditNeinNutzen.setVisible(false);
			jaNegativNutzenJa.setVisible(false);
			jaNegativNutzenNein.setVisible(false);
			jaPositivNutzenJa.setVisible(false);
			jaPositivNutzenNein.setVisible(false);
			neinNutzenJa.setVisible(true);
			neinNutzenNein.setVisible(true);
			bbutton.setEnabled(false);
			beratern2.setEnabled(false);
			beraterj2.setEnabled(false);
			beratern2.setSelected(false);
			beraterj2.setSelected(false);
			kreditj.setEnabled(true);
			kreditn.setEnabled(true);
			if (daten.K5(skb) >= daten.K6(skb)) {
				kreditj.setBackground(BankClerk.MITTEL);
				kreditn.setBackground(BankClerk.HELL);
			}
			else {
				kreditj.setBackground(BankClerk.HELL);
				kreditn.setBackground(BankClerk.MITTEL);
			}
			return;
		}
		
		// With a conversation selected, a positive result shows the K1/K2 pair. Without one, for
		// example when F1 was larger and nothing has been picked yet, the no-conversation pair
		// K5/K6 is shown instead.
		if (e.getSource() == beratern2) {
			if (beraterj.isSelected()){				
				kreditJaNutzen.setVisible(false);
				kreditNeinNutzen.setVisible(false);
				jaNegativNutzenJa.setVisible(false);
				jaNegativNutzenNein.setVisible(false);
				neinNutzenJa.setVisible(false);
				neinNutzenNein.setVisible(false);
				jaPositivNutzenJa.setVisible(true);
				jaPositivNutzenNein.setVisible(true);
				beratern2.setSelected(true);
				kreditj.setEnabled(true);
				kreditn.setEnabled(true);
				// As elsewhere, a tie highlights the Ja credit radio.
				if (daten.K1(skb) >= daten.K2(skb)) {
					kreditj.setBackground(BankClerk.MITTEL);
					kreditn.setBackground(BankClerk.HELL);
				}
				else {
					kreditj.setBackground(BankClerk.HELL);
					kreditn.setBackground(BankClerk.MITTEL);
				}
			}
			else{
				kreditJaNutzen.setVisible(false);
				kreditNeinNutzen.setVisible(false);
				jaNegativNutzenJa.setVisible(false);
				jaNegativNutzenNein.setVisible(false);
				neinNutzenJa.setVisible(true);
				neinNutzenNein.setVisible(true);
				jaPositivNutzenJa.setVisible(false);
				jaPositivNutzenNein.setVisible(false);
				beratern2.setSelected(true);
				kreditj.setEnabled(true);
				kreditn.setEnabled(true);
				if (daten.K5(skb) >= daten.K6(skb)) {
					kreditj.setBackground(BankClerk.MITTEL);
					kreditn.setBackground(BankClerk.HELL);
				}
				else {
					kreditj.setBackground(BankClerk.HELL);
					kreditn.setBackground(BankClerk.MITTEL);
				}
			}
		}		
		
		// Mirrors the positive branch: with a conversation selected it shows K3/K4, otherwise it
		// falls back to K5/K6.
		if (e.getSource() == beraterj2) {
			if (beraterj.isSelected()){				
				kreditJaNutzen.setVisible(false);
				kreditNeinNutzen.setVisible(false);
				jaPositivNutzenJa.setVisible(false);
				jaPositivNutzenNein.setVisible(false);
				jaNegativNutzenJa.setVisible(true);
				jaNegativNutzenNein.setVisible(true);
				neinNutzenJa.setVisible(false);
				neinNutzenNein.setVisible(false);
				beraterj2.setSelected(true);
				kreditj.setEnabled(true);
				kreditn.setEnabled(true);
				if (daten.K3(skb) >= daten.K4(skb)) {
					kreditj.setBackground(BankClerk.MITTEL);
					kreditn.setBackground(BankClerk.HELL);
				}
				else {
					kreditj.setBackground(BankClerk.HELL);
					kreditn.setBackground(BankClerk.MITTEL);
				}
			}
			else{ 
				kreditJaNutzen.setVisible(false);
				kreditNeinNutzen.setVisible(false);
				jaPositivNutzenJa.setVisible(false);
				jaPositivNutzenNein.setVisible(false);
				jaNegativNutzenJa.setVisible(false);
				jaNegativNutzenNein.setVisible(false);
				neinNutzenJa.setVisible(true);
				neinNutzenNein.setVisible(true);
				beraterj2.setSelected(true);
				kreditj.setEnabled(true);
				kreditn.setEnabled(true);
				if (daten.K5(skb) >= daten.K6(skb)) {
					kreditj.setBackground(BankClerk.MITTEL);
					kreditn.setBackground(BankClerk.HELL);
				}
				else {
					kreditj.setBackground(BankClerk.HELL);
					kreditn.setBackground(BankClerk.MITTEL);
				}
			}
		}

		// Replaces a manual result with a random one, so both result radios are cleared first.
		if (e.getSource() == bbutton){
			beratern2.setSelected(false);
			beraterj2.setSelected(false);
			try  {
				// outcome is positive with the probability of value 1 of variable 5
				double r = Math.random();
				// Value 1 of variable 5 is read from the knowledge base. With s = 0.7, r = 0.35
				// gives 1.05, which is a positive result, while r = 0.2 gives 0.9, which is a
				// negative one.
				double s = skb.getVar(5).valueProb(1);

				try  {
					
					if (r + s >= 1) 
					{
						kreditJaNutzen.setVisible(false);
						kreditNeinNutzen.setVisible(false);
						jaNegativNutzenJa.setVisible(false);
						jaNegativNutzenNein.setVisible(false);
						neinNutzenJa.setVisible(false);
						neinNutzenNein.setVisible(false);
						jaPositivNutzenJa.setVisible(true);
						jaPositivNutzenNein.setVisible(true);
						// setSelected fires no action event, so the display for the drawn result
						// is set directly here instead of through the beratern2 branch above.
						beratern2.setSelected(true);
						kreditj.setEnabled(true);
						kreditn.setEnabled(true);
						if (daten.K1(skb) >= daten.K2(skb)) {
							kreditj.setBackground(BankClerk.MITTEL);
							kreditn.setBackground(BankClerk.HELL);
						}
						else {
							kreditj.setBackground(BankClerk.HELL);
							kreditn.setBackground(BankClerk.MITTEL);
						}
					} 
					else 
					{
						kreditJaNutzen.setVisible(false);
						kreditNeinNutzen.setVisible(false);
						jaPositivNutzenJa.setVisible(false);
						jaPositivNutzenNein.setVisible(false);
						jaNegativNutzenJa.setVisible(true);
						jaNegativNutzenNein.setVisible(true);
						neinNutzenJa.setVisible(false);
						neinNutzenNein.setVisible(false);
						beraterj2.setSelected(true);
						kreditj.setEnabled(true);
						kreditn.setEnabled(true);
						if (daten.K3(skb) >= daten.K4(skb)) {
							kreditj.setBackground(BankClerk.MITTEL);
							kreditn.setBackground(BankClerk.HELL);
						}
						else {
							kreditj.setBackground(BankClerk.HELL);
							kreditn.setBackground(BankClerk.MITTEL);
						}
					}
				   } catch (Exception me) {
				   }
			   } catch (Exception me) {
			   }
		
		// Allows one simulation per conversation choice; the button is enabled again only when the
		// beraterj item branch runs, on selecting or deselecting Ja.
		bbutton.setEnabled(false);
		}
		
	}
}
