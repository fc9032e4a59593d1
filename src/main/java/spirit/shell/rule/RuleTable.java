package spirit.shell.rule;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import faw.util.Toolbox;
import spirit.Conditional;
import spirit.KBE;
import spirit.Rule;
import spirit.SinglePreProb;
import spirit.event.OptionsListener;
import spirit.event.ProbListener;
import spirit.event.RuleActivityListener;
import spirit.event.RuleEditListener;
import spirit.shell.MessageDisplay;
import spirit.shell.ShellKBase;
import spirit.shell.event.RuleSelectionListener;

/**
 * The table of rules: one row per rule that the filter shows, with its activity and prescribed
 * probability (both editable), its actual probability and more; column 11 holds the rule text
 * (in normal form if asked). Probabilities show as information in bits when the knowledge base's
 * rule info mode is 1. The row selection and the knowledge base's rule selection follow each
 * other. The table prints itself.
 */
public class RuleTable extends JTable implements Printable, RuleEditListener, RuleActivityListener,
ProbListener, OptionsListener, RuleSelectionListener
{
	private static final long serialVersionUID = 1L;

	private static final String[] names = { "No.", "Active", "Prescribed", "Actual", "Valid",
		"Premise", "Alpha", "Learned", "Entropy", "Folder", "Type", "Rule" };
	private static final int[] widths = { 35, 45, 75, 75, 40, 75, 75, 55, 75, 60, 75, 280 };

	private ShellKBase skb;
	private NormalFormModeDefiner nfmd;
	private RuleFilter ruleFilter;
	private MessageDisplay md;
	private RuleTableModel rtm = new RuleTableModel();
	/** the knowledge base index of each row */
	private Vector<Integer> rows = new Vector<Integer>();
	/** set while the table itself changes its selection */
	private boolean selecting;

	public RuleTable(ShellKBase skb, NormalFormModeDefiner nfmd, RuleFilter ruleFilter,
	MessageDisplay md, RuleFolderDefiner rfd)
	{
		this.skb = skb;
		this.nfmd = nfmd;
		this.ruleFilter = ruleFilter;
		this.md = md;
		setModel(rtm);
		setAutoResizeMode(AUTO_RESIZE_OFF);
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		for (int i = 0; i < widths.length; i++)
		{
			getColumnModel().getColumn(i).setPreferredWidth(widths[i]);
		}
		// the text is shown after the activity
		moveColumn(11, 2);
		setDefaultRenderer(Object.class, new DefaultTableCellRenderer()
		{
			private static final long serialVersionUID = 1L;

			public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column)
			{
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				// inactive rules are grey, rules that miss their probability red
				Rule rule = RuleTable.this.skb.getRule(rtm.getRuleIndex(row));
				Color c = rule.getActivity() == 2 ? Color.black : Color.gray;
				if (Boolean.FALSE.equals(rtm.getValueAt(row, 4)))
					c = Color.red;
				if (!isSelected)
					setForeground(c);
				column = convertColumnIndexToModel(column);
				if (value instanceof Boolean)
					setText(((Boolean) value).booleanValue() ? "yes" : "no");
				setHorizontalAlignment(column == 11 || column == 9 || column == 10 ? LEFT : RIGHT);
				return this;
			}
		});
		skb.addRuleEditListener(this);
		skb.addRuleActivityListener(this);
		skb.addProbListener(this);
		skb.addOptionsListener(this);
		skb.addRuleSelectionListener(this);
	}

	public RuleTableModel getRtm()
	{
		return rtm;
	}

	/** Collects the rules the filter shows and keeps the selected rule selected. */
	public void refill()
	{
		rows.clear();
		for (int i = 0; i < skb.getRuleCount(); i++)
		{
			if (!ruleFilter.ruleFiltered(i))
				rows.addElement(Integer.valueOf(i));
		}
		selecting = true;
		rtm.fireTableDataChanged();
		selecting = false;
		showSelection();
	}

	/** Ends a running cell edit and shows the probability columns in the present unit. */
	public void tableEdit()
	{
		if (isEditing())
			getCellEditor().stopCellEditing();
		boolean info = skb.getruleInfo() == 1;
		getColumnModel().getColumn(convertColumnIndexToView(2)).setHeaderValue(info ? "Prescribed (bit)" : names[2]);
		getColumnModel().getColumn(convertColumnIndexToView(3)).setHeaderValue(info ? "Actual (bit)" : names[3]);
		getTableHeader().repaint();
	}

	/**
	 * Moves the selected rule one shown row up (direction -1) or down (1) by swapping it with the
	 * rule there.
	 */
	public void swapRule(int direction)
	{
		int row = getSelectedRow();
		int other = row + direction;
		if (row < 0 || other < 0 || other >= rows.size())
			return;
		int r0 = rtm.getRuleIndex(row), r1 = rtm.getRuleIndex(other);
		try
		{
			skb.swapRules(r0, r1);
			skb.requestRuleSelection(-1);
			skb.requestRuleSelection(r1);
		} catch (KBE kbe)
		{
			md.displayError(kbe);
		}
	}

	public void unregister()
	{
		skb.removeRuleEditListener(this);
		skb.removeRuleActivityListener(this);
		skb.removeProbListener(this);
		skb.removeOptionsListener(this);
		skb.removeRuleSelectionListener(this);
	}

	/** Selects the row of the knowledge base's selected rule, or none. */
	private void showSelection()
	{
		int row = rows.indexOf(Integer.valueOf(skb.getSelectedRuleIndex()));
		selecting = true;
		if (row < 0)
			clearSelection();
		else if (!isRowSelected(row) || getSelectedRowCount() == 0)
		{
			setRowSelectionInterval(row, row);
			scrollRectToVisible(getCellRect(row, 0, true));
		}
		selecting = false;
	}

	/** A row selected by the user selects its rule in the knowledge base. */
	public void valueChanged(ListSelectionEvent e)
	{
		super.valueChanged(e);
		if (selecting || e.getValueIsAdjusting() || skb == null)
			return;
		int row = getSelectionModel().getLeadSelectionIndex();
		if (row >= 0 && isRowSelected(row))
			skb.requestRuleSelection(rtm.getRuleIndex(row));
		else if (getSelectedRowCount() == 0)
			skb.requestRuleSelection(-1);
	}

	/** Prints the rules, as many rows on each page as fit, the header on top of each. */
	public int print(Graphics g, PageFormat pageFormat, int pageIndex)
	{
		Graphics2D g2 = (Graphics2D) g;
		int headerHeight = getTableHeader().getPreferredSize().height;
		double scale = Math.min(1, pageFormat.getImageableWidth() / getColumnModel().getTotalColumnWidth());
		int perPage = Math.max(1, (int) ((pageFormat.getImageableHeight() / scale - headerHeight) / getRowHeight()));
		if (pageIndex * perPage >= Math.max(1, getRowCount()))
			return NO_SUCH_PAGE;
		if (getWidth() == 0)
			setSize(getColumnModel().getTotalColumnWidth(), getRowCount() * getRowHeight());
		g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
		g2.scale(scale, scale);
		getTableHeader().setSize(getColumnModel().getTotalColumnWidth(), headerHeight);
		getTableHeader().paint(g2);
		g2.translate(0, headerHeight - pageIndex * perPage * getRowHeight());
		int rowCount = Math.min(perPage, getRowCount() - pageIndex * perPage);
		g2.setClip(0, pageIndex * perPage * getRowHeight(), getWidth(), rowCount * getRowHeight());
		boolean buffered = isDoubleBuffered();
		setDoubleBuffered(false);
		paint(g2);
		setDoubleBuffered(buffered);
		return PAGE_EXISTS;
	}

	private String number(double p)
	{
		return p < 0 ? "-" : Toolbox.doubleString(p, skb.getNumberOfDigits() + 2).trim();
	}

	private double unit(double p)
	{
		return skb.getruleInfo() == 1 && p >= 0 ? -Math.log(p) / Math.log(2) : p;
	}

	public void ruleAdded(Rule rule)
	{
		refill();
	}

	public void ruleChanged(Rule rule)
	{
		refill();
	}

	public void ruleDeleted(Rule[] rules)
	{
		refill();
	}

	public void ruleChangeUnDone()
	{
		refill();
	}

	public void rulePreProbChanged(Rule rule)
	{
		repaint();
	}

	public void rulesSwapped(int ruleIndex0, int ruleIndex1)
	{
		refill();
	}

	public void ruleActivityChanged(Rule rule)
	{
		repaint();
	}

	public void probsChanged()
	{
		repaint();
	}

	public void optionChanged(int optionID)
	{
		repaint();
	}

	public void ruleSelected(Rule rule)
	{
		showSelection();
	}

	public void ruleUnselected(Rule rule)
	{
		showSelection();
	}

	public class RuleTableModel extends AbstractTableModel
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
			return column == 1 ? Boolean.class : Object.class;
		}

		/** Activity (of a rule that is not passive) and prescribed probability can be edited. */
		public boolean isCellEditable(int row, int column)
		{
			return !skb.isIterating() && (column == 2
			|| column == 1 && skb.getRule(getRuleIndex(row)).getActivity() != 0);
		}

		public Object getValueAt(int row, int column)
		{
			Rule rule = skb.getRule(getRuleIndex(row));
			try
			{
				switch (column)
				{
					case 0:
					return Integer.valueOf(rule.getIndex());
					case 1:
					return Boolean.valueOf(rule.getActivity() == 2);
					case 2:
					return number(unit(rule.getPreProb().prob()));
					case 3:
					return number(unit(skb.ruleProb(rule)));
					case 4:
					double p = skb.ruleProb(rule);
					return p < 0 ? null : Boolean.valueOf(rule.getPreProb().valid(p, skb.getThreshold()));
					case 5:
					return number(skb.rulePremProb(rule));
					case 6:
					return number(rule.getAlpha());
					case 7:
					return Integer.valueOf(rule.getLearnCount());
					case 8:
					return number(rule.getSumEntropy());
					case 9:
					return rule.getFolder() == null || rule.getFolder().isRoot() ? "" : rule.getFolder().getName();
					case 10:
					return rule instanceof Conditional ? "Conditional" : "Fact";
					default:
					return Rule.convertToUnicode(nfmd.isNormalForm() ? rule.getNormalFormString() : rule.toString());
				}
			} catch (KBE kbe)
			{
				return "?";
			}
		}

		public void setValueAt(Object value, int row, int column)
		{
			Rule rule = skb.getRule(getRuleIndex(row));
			try
			{
				if (column == 1)
				{
					if (((Boolean) value).booleanValue() != (rule.getActivity() == 2))
						skb.toggleRuleActivity(rule);
				} else
				{
					double p = Double.parseDouble(value.toString().trim());
					if (skb.getruleInfo() == 1)
						p = Math.pow(2.0, -p);
					skb.setRulePreProb(rule, new SinglePreProb(p));
				}
			} catch (NumberFormatException e)
			{
				md.displayError("Not a number: " + value);
			} catch (KBE kbe)
			{
				md.displayError(kbe);
			}
		}

		/** @return the knowledge base index of the rule in this row */
		public int getRuleIndex(int row)
		{
			return rows.elementAt(row).intValue();
		}
	}
}
