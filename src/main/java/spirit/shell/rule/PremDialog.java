/*
 * Builds one row per conditional rule and lets the user edit its mark and probability. The rows
 * vector is shared by the constructor, the inner table model and the button handler, so cell edits
 * land in the same arrays that Add facts later reads. Each row is an Object array in the order of
 * the column names. Close, and an Add without errors, dispose the modal dialog.
 */
package spirit.shell.rule;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import faw.util.Toolbox;
import spirit.Conditional;
import spirit.KBE;
import spirit.Rule;
import spirit.SinglePreProb;
import spirit.shell.SPIRITshell;
import spirit.shell.ShellKBase;

/**
 * The premise probability editor: lists the conditionals with the present probability of their
 * premises. A premise whose probability is at most the upper bound (an option) is marked; for
 * each marked row, "Add facts" adds the premise as a fact with the probability entered, so the
 * iteration keeps the premise possible.
 */
public class PremDialog extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;

	/**
	 * Columns 4 (the mark) and 5 (the probability to add) are the ones the model lets the user
	 * edit.
	 */
	private static final String[] names = { "No.", "Conditional", "Premise", "P(premise)",
		"Add as fact", "with probability" };

	private ShellKBase skb;
	private SPIRITshell owner;
	private Vector<Object[]> rows = new Vector<Object[]>();
	private JButton addButton = new JButton("Add facts");
	private JButton closeButton = new JButton("Close");
	private PremModel model = new PremModel();

	public PremDialog(ShellKBase skb, SPIRITshell owner)
	{
		super(owner, "Premise probability editor", true);
		this.skb = skb;
		this.owner = owner;
		double bound = skb.getUpperBoundPremProb();
		for (int i = 0; i < skb.getRuleCount(); i++)
		{
			Rule rule = skb.getRule(i);
			if (rule instanceof Conditional)
			{
				String text = rule.toString();
				double p;
				try
				{
					p = skb.rulePremProb(rule);
				} catch (KBE kbe)
				{
					// A premise probability that cannot be computed is kept as -1, shown as "-"
					// and never marked.
					p = -1;
				}
				// With a bound of 0.01, a premise probability of 0.004 is marked and 0.2 is not.
				boolean low = p >= 0 && p <= bound;
				// The premise is the text after the first '|'; for "A|B" it is "B". The bound is
				// stored as text so that column 5 can be edited and parsed like any other entry.
				rows.add(new Object[] { Integer.valueOf(i), Rule.convertToUnicode(text),
					Rule.convertToUnicode(text.substring(text.indexOf('|') + 1)),
					p < 0 ? "-" : Toolbox.doubleString(p, 8).trim(), Boolean.valueOf(low), Double.toString(bound) });
			}
		}
		JTable table = new JTable(model);
		table.getColumnModel().getColumn(0).setPreferredWidth(30);
		table.getColumnModel().getColumn(1).setPreferredWidth(250);
		table.getColumnModel().getColumn(2).setPreferredWidth(200);
		getContentPane().add("North", new JLabel(" Premises with a probability of at most "
		+ bound + " are marked. Marked premises are added as facts."));
		getContentPane().add("Center", new JScrollPane(table));
		JPanel south = new JPanel();
		south.add(addButton);
		south.add(closeButton);
		getContentPane().add("South", south);
		addButton.addActionListener(this);
		closeButton.addActionListener(this);
		pack();
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == addButton)
		{
			int n = 0;
			for (int i = 0; i < rows.size(); i++)
			{
				Object[] row = rows.elementAt(i);
				// Only marked rows are added, and each added row is unmarked, so a second press
				// does not add the same fact again.
				if (((Boolean) row[4]).booleanValue())
				{
					try
					{
						// The premise is shown in Unicode form, so it is converted back before it
						// is parsed as a rule.
						String text = Rule.convertUnicodeString((String) row[2]);
						double p = Double.parseDouble(row[5].toString());
						skb.addRule(text, new SinglePreProb(p), -1, skb.getRuleFolderTree());
						row[4] = Boolean.FALSE;
						n++;
					} catch (NumberFormatException nfe)
					{
						owner.displayError("Rule " + row[0] + ": not a probability: " + row[5]);
						return;
					} catch (KBE kbe)
					{
						owner.displayError(kbe);
						return;
					}
				}
			}
			model.fireTableDataChanged();
			owner.displayMessage(n + " facts added.", "Iterate to learn them.");
		}
		dispose();
	}

	class PremModel extends AbstractTableModel
	{
		private static final long serialVersionUID = 1L;

		public int getRowCount()
		{
			return rows.size();
		}

		public int getColumnCount()
		{
			return names.length;
		}

		public String getColumnName(int column)
		{
			return names[column];
		}

		public Class<?> getColumnClass(int column)
		{
			// Reporting Boolean for column 4 makes the table show the mark as a check box.
			return column == 4 ? Boolean.class : Object.class;
		}

		public boolean isCellEditable(int row, int column)
		{
			return column >= 4;
		}

		public Object getValueAt(int row, int column)
		{
			return rows.elementAt(row)[column];
		}

		public void setValueAt(Object value, int row, int column)
		{
			rows.elementAt(row)[column] = value;
		}
	}
}
