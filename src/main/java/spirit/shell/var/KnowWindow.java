package spirit.shell.var;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.help.CSH;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import spirit.BooleanVariable;
import spirit.KBE;
import spirit.Variable;
import spirit.shell.MessageDisplay;
import spirit.shell.SPIRITshell;
import spirit.shell.ShellKBase;
import spirit.shell.tree.VarTree;

/**
 * The knowledge window: the variables and values of every loaded knowledge base with their
 * probabilities, and buttons to create variables, add values and delete.
 */
public class KnowWindow extends JInternalFrame implements ActionListener
{
	private static final long serialVersionUID = 1L;

	/** Enabled by the trees for the clicked node, so they exist before any tree. */
	public static JButton addValueButton = new JButton("Add value", SPIRITshell.getIcon("addValue"));
	public static JButton deleteVarButton = new JButton("Delete", SPIRITshell.getIcon("delete"));

	/** One button per variable type 0..4 (ShellKBase.createNewVar). */
	private static final String[] typeNames = { "Boolean", "Nominal", "Number", "Interval", "Value" };
	private JButton[] newVarButtons = new JButton[typeNames.length];
	private VarTree tree;
	private MessageDisplay md;

	public KnowWindow(MessageDisplay md)
	{
		super("Knowledge", true, false, true, true);
		this.md = md;
		CSH.setHelpIDString(this, "windows.know");
		tree = new VarTree(md);
		JPanel buttons = new JPanel(new GridLayout(0, 3));
		for (int i = 0; i < typeNames.length; i++)
		{
			newVarButtons[i] = new JButton(typeNames[i]);
			newVarButtons[i].setToolTipText("New " + typeNames[i].toLowerCase() + " variable");
			newVarButtons[i].addActionListener(this);
			buttons.add(newVarButtons[i]);
		}
		addValueButton.addActionListener(this);
		deleteVarButton.addActionListener(this);
		buttons.add(addValueButton);
		buttons.add(deleteVarButton);
		getContentPane().add("North", buttons);
		getContentPane().add("Center", new JScrollPane(tree));
	}

	public VarTree getTree()
	{
		return tree;
	}

	/**
	 * Called just before the show-utilities setting toggles: the editing buttons are enabled
	 * only while utilities are not shown.
	 */
	public void setAble()
	{
		boolean able = ShellKBase.getShowUtils();
		for (int i = 0; i < newVarButtons.length; i++)
		{
			newVarButtons[i].setEnabled(able);
		}
		addValueButton.setEnabled(able);
		deleteVarButton.setEnabled(able);
	}

	public void actionPerformed(ActionEvent e)
	{
		// The static buttons sit in the last knowledge window built (one per main window).
		if (!isAncestorOf((Component) e.getSource()))
		{
			return;
		}
		if (tree.getCurrentVarTreeRootNode() == null)
		{
			md.displayMessage("No knowledge base.", "Open or create a knowledge base first.");
			return;
		}
		ShellKBase skb = tree.getCurrentVarTreeRootNode().getKBase();
		if (skb.isIterating() || skb.isEvidence())
		{
			md.displayMessage("Not possible now.", "Variables can't be edited while iterating or with evidence.");
			return;
		}
		for (int i = 0; i < newVarButtons.length; i++)
		{
			if (e.getSource() == newVarButtons[i])
			{
				tree.createNewVar(i);
				return;
			}
		}
		int varIndex = skb.getSelectedVarIndex();
		if (varIndex < 0)
		{
			md.displayMessage("No variable selected.", "Select a variable or value first.");
			return;
		}
		try
		{
			Variable var = skb.getVar(varIndex);
			int valueIndex = skb.getSelectedValueIndex();
			if (e.getSource() == addValueButton)
			{
				skb.addNewValue(varIndex);
			} else if (valueIndex >= 0)
			{
				// as the value pop-up: only variables keeping at least two values
				if (!(var instanceof BooleanVariable) && var.getArity() > 2)
				{
					skb.deleteValue(var, valueIndex);
				}
			} else
			{
				skb.deleteVar(var);
			}
		} catch (KBE kbe)
		{
			md.displayError(kbe);
		}
	}
}
