package spirit.shell.rule;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import spirit.Rule;
import spirit.shell.ShellKBase;
import spirit.shell.event.RuleSelectionListener;

/**
 * The rule editor: a text field for a rule and fields for its probability and for the same as
 * information in bits (p = 2^-bits); each of the two follows the other. A selected rule is loaded
 * into the fields. The buttons that add and replace rules are in the rule table panel.
 */
public class RuleEditorWindow extends JPanel implements RuleSelectionListener
{
	private static final long serialVersionUID = 1L;

	private StringEditPanel stringPanel;

	public RuleEditorWindow(ShellKBase skb, boolean showPreProb)
	{
		super(new BorderLayout());
		stringPanel = new StringEditPanel(showPreProb);
		add("Center", stringPanel);
		skb.addRuleSelectionListener(this);
	}

	public StringEditPanel getStringPanel()
	{
		return stringPanel;
	}

	public void ruleSelected(Rule rule)
	{
		stringPanel.ruleEditField.setText(rule.toUnicodeString());
		stringPanel.preProbEditField.setText(Double.toString(rule.getPreProb().prob()));
	}

	public void ruleUnselected(Rule rule)
	{
	}

	/**
	 * The fields of the editor. Building one has no effect outside it.
	 */
	public class StringEditPanel extends JPanel implements DocumentListener
	{
		private static final long serialVersionUID = 1L;

		public JTextField ruleEditField = new JTextField(40);
		public JTextField preProbEditField = new JTextField(8);
		public JTextField infoEditField = new JTextField(8);
		/** set while one field writes the other */
		private boolean syncing;

		public StringEditPanel(boolean showPreProb)
		{
			super(new BorderLayout());
			add("Center", ruleEditField);
			JPanel probs = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 0));
			probs.add(new JLabel("P ="));
			probs.add(preProbEditField);
			probs.add(new JLabel("I (bit) ="));
			probs.add(infoEditField);
			probs.setVisible(showPreProb);
			add("East", probs);
			add("West", new JLabel(" Rule: "));
			preProbEditField.getDocument().addDocumentListener(this);
			infoEditField.getDocument().addDocumentListener(this);
		}

		private void sync(DocumentEvent e)
		{
			if (syncing)
				return;
			boolean fromProb = e.getDocument() == preProbEditField.getDocument();
			JTextField from = fromProb ? preProbEditField : infoEditField;
			final JTextField to = fromProb ? infoEditField : preProbEditField;
			String text = "";
			try
			{
				double v = Double.parseDouble(from.getText().trim());
				v = fromProb ? -Math.log(v) / Math.log(2) : Math.pow(2, -v);
				text = String.format(Locale.US, "%.6g", v);
			} catch (NumberFormatException ex)
			{
			}
			syncing = true;
			to.setText(text);
			syncing = false;
		}

		public void insertUpdate(DocumentEvent e)
		{
			sync(e);
		}

		public void removeUpdate(DocumentEvent e)
		{
			sync(e);
		}

		public void changedUpdate(DocumentEvent e)
		{
		}
	}
}
