/*
 * Edits the knowledge base's options in a modal dialog and stores the working folder in the user
 * preferences through two static helpers. The constructor copies the current values into check
 * boxes, a combo box and ten text fields. On OK, actionPerformed parses all ten fields before it
 * writes anything back, so one bad number changes nothing. The currency combo box is static, so
 * all dialogs share one instance and its selection outlives each dialog.
 */
package spirit.shell;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The options dialog. Its static parts are used before any dialog exists: the working folder
 * (kept in the user preferences) and the currency symbol shown with utilities. The options of
 * the knowledge base are kept in its user info, so they are saved with it.
 */
public class OptionsDialog extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;
	private static final String folderKey = "folder";

	/** The currency symbol of utilities; the selected item is a String. */
	public static JComboBox dollar = new JComboBox(new String[] { "$", "\u20ac", "\u00a3", "\u00a5" });

	/**
	 * The index of each entry is the termination criterion: the constructor selects the index the
	 * knowledge base returns and OK stores the selected index, so the order must follow the
	 * criterion numbers.
	 */
	private static final String[] terminations = { "0: until stopped",
		"1: deviation of the rules below the threshold", "2: change of alpha0 below threshold B" };

	private ShellKBase skb;
	private JTextField folderField = new JTextField(readFolder(), 30);
	private JButton okButton = new JButton("OK");
	private JButton cancelButton = new JButton("Cancel");
	private JCheckBox autoPropagation = new JCheckBox("Propagate evidence at once");
	private JCheckBox autoReinit = new JCheckBox("Reinitialise after rebuild");
	private JCheckBox passiveRules = new JCheckBox("Evaluate passive rules");
	private JComboBox termination = new JComboBox(terminations);
	/** threshold, A, B, digits, eps, infogap iterations and retries, premise bound, graph size */
	private JTextField[] fields = new JTextField[10];
	/**
	 * Parallel to fields and to the values array in the constructor: index i of each names the
	 * same option, and the error dialog of OK shows labels[i].
	 */
	private static final String[] labels = { "Threshold", "Threshold A", "Threshold B",
		"Digits shown", "Information gap: epsilon", "Information gap: max. iterations",
		"Information gap: max. retries", "Upper bound of premise probabilities", "Graph width",
		"Graph height" };

	/**
	 * @return the working folder where file choosers start
	 */
	public static String readFolder()
	{
		// Reads the package's preference node; until a folder has been stored, the JVM's current
		// directory (user.dir) is returned.
		return Preferences.userNodeForPackage(OptionsDialog.class).get(folderKey,
		System.getProperty("user.dir"));
	}

	public static void writeFolder(String folder)
	{
		Preferences.userNodeForPackage(OptionsDialog.class).put(folderKey, folder);
	}

	public OptionsDialog(JFrame owner, ShellKBase skb, HelpBroker hb)
	{
		// Modal, so showing the dialog blocks the caller until OK or Cancel disposes it.
		super(owner, "Options", true);
		this.skb = skb;
		// Same order as labels; integer options such as the digit count are widened to double here
		// and narrowed again on OK.
		double[] values = { skb.getThreshold(), skb.getThresholdA(), skb.getThresholdB(),
			skb.getNumberOfDigits(), skb.getThresholdEps(), skb.getInfogapMaxIt(),
			skb.getInfogapMaxRetry(), skb.getUpperBoundPremProb(), skb.getGraphWidth(),
			skb.getGraphHeight() };
		// Zero rows and two columns: components fill the grid in pairs, so the empty label after
		// the three check boxes keeps each later label beside its control.
		JPanel p = new JPanel(new GridLayout(0, 2, 5, 5));
		p.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		autoPropagation.setSelected(skb.getAutoPropagation());
		autoReinit.setSelected(skb.getAutoReinit());
		passiveRules.setSelected(skb.getEvaluatePassiveRules());
		p.add(autoPropagation);
		p.add(autoReinit);
		p.add(passiveRules);
		p.add(new JLabel());
		p.add(new JLabel("Termination of the iteration"));
		termination.setSelectedIndex(skb.getTerminationCriterion());
		p.add(termination);
		for (int i = 0; i < fields.length; i++)
		{
			// Whole values at indices 3, 5, 6, 8 and 9 are shown without a decimal part, e.g. 4.0
			// digits as "4"; the thresholds, epsilon (4) and the premise bound (7) keep Double's
			// form, e.g. 1.0 stays "1.0".
			fields[i] = new JTextField(values[i] == Math.rint(values[i]) && i >= 3 && i != 4 && i != 7
			? Integer.toString((int) values[i]) : Double.toString(values[i]), 12);
			p.add(new JLabel(labels[i]));
			p.add(fields[i]);
		}
		p.add(new JLabel("Working folder"));
		p.add(folderField);
		p.add(new JLabel("Currency"));
		p.add(dollar);
		getContentPane().add("Center", p);
		JPanel south = new JPanel();
		south.add(okButton);
		south.add(cancelButton);
		// The help button appears only when a help broker is given, and opens the topic with the
		// ID menu.file.
		if (hb != null)
		{
			JButton help = new JButton("Help");
			help.addActionListener(new CSH.DisplayHelpFromSource(hb));
			CSH.setHelpIDString(help, "menu.file");
			south.add(help);
		}
		getContentPane().add("South", south);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		getRootPane().setDefaultButton(okButton);
	}

	/** OK sets the options that changed; a field that is no number keeps the dialog open. */
	public void actionPerformed(ActionEvent e)
	{
		// Cancel skips straight to dispose, so nothing is changed.
		if (e.getSource() == okButton)
		{
			double[] v = new double[fields.length];
			// The first unparsable field, in label order, shows an error, gets the focus and
			// returns before dispose, so the dialog stays open and no option is set.
			for (int i = 0; i < fields.length; i++)
			{
				try
				{
					v[i] = Double.parseDouble(fields[i].getText().trim());
				} catch (NumberFormatException nfe)
				{
					JOptionPane.showMessageDialog(this, labels[i] + ": not a number.", "Options",
					JOptionPane.ERROR_MESSAGE);
					fields[i].requestFocus();
					return;
				}
			}
			if (autoPropagation.isSelected() != skb.getAutoPropagation())
				skb.setAutoPropagation(autoPropagation.isSelected());
			if (autoReinit.isSelected() != skb.getAutoReinit())
				skb.setAutoReinit(autoReinit.isSelected());
			if (passiveRules.isSelected() != skb.getEvaluatePassiveRules())
				skb.setEvaluatePassiveRules(passiveRules.isSelected());
			// The termination criterion, thresholds A and B and the premise bound are set even
			// when unchanged; the other options call their setters only on a change.
			skb.setTerminationCriterion(termination.getSelectedIndex());
			if (v[0] != skb.getThreshold())
				skb.setThreshold(v[0]);
			skb.setThresholdA(v[1]);
			skb.setThresholdB(v[2]);
			// The cast truncates: an entry of 3.7 sets 3 digits.
			if ((int) v[3] != skb.getNumberOfDigits())
				skb.setNumberOfDigits((int) v[3]);
			if (v[4] != skb.getThresholdEps())
				skb.setThresholdEps(v[4]);
			if (v[5] != skb.getInfogapMaxIt())
				skb.setInfogapMaxIt(v[5]);
			if (v[6] != skb.getInfogapMaxRetry())
				skb.setInfogapMaxRetry(v[6]);
			skb.setUpperBoundPremProb(v[7]);
			// Width and height are set together when either one differs.
			if (v[8] != skb.getGraphWidth() || v[9] != skb.getGraphHeight())
				skb.setGraphSize(v[8], v[9]);
			if (!folderField.getText().equals(readFolder()))
				writeFolder(folderField.getText());
		}
		dispose();
	}
}
