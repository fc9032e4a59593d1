package spirit.shell.rule;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import spirit.shell.MessageDisplay;
import spirit.shell.ShellKBase;

/**
 * Skeleton of the table of rules; the rule window issue fills it.
 */
public class RuleTable extends JTable implements Printable
{
	private static final long serialVersionUID = 1L;

	private RuleTableModel rtm = new RuleTableModel();

	public RuleTable(ShellKBase skb, NormalFormModeDefiner nfmd, RuleFilter ruleFilter,
	MessageDisplay md, RuleFolderDefiner rfd)
	{
		setModel(rtm);
	}

	public RuleTableModel getRtm()
	{
		return rtm;
	}

	public void refill()
	{
	}

	public void tableEdit()
	{
	}

	public void swapRule(int direction)
	{
	}

	public void unregister()
	{
	}

	public int print(Graphics g, PageFormat pageFormat, int pageIndex)
	{
		return NO_SUCH_PAGE;
	}

	public class RuleTableModel extends AbstractTableModel
	{
		private static final long serialVersionUID = 1L;

		public int getRowCount()
		{
			return 0;
		}

		public int getColumnCount()
		{
			return 12;
		}

		public Object getValueAt(int row, int column)
		{
			return null;
		}

		/** @return the knowledge base index of the rule in this row */
		public int getRuleIndex(int row)
		{
			return -1;
		}
	}
}
