package spirit.shell;

import java.beans.PropertyVetoException;
import java.io.File;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

import spirit.KBE;
import spirit.event.KnowEditEvent;
import spirit.event.KnowEditListener;
import spirit.shell.event.KnowSelectionListener;
import spirit.shell.rule.RuleWindow;
import spirit.shell.var.KnowWindow;

/**
 * The desktop of the main window; it contains all other windows: the knowledge window, the rule
 * window, the dependencies window and function plots.
 */
public class MainPanel extends JDesktopPane implements KnowEditListener, KnowSelectionListener
{
	private static final long serialVersionUID = 1L;

	private SPIRITshell shell;
	private KnowWindow knowWindow;
	private RuleWindow ruleWindow;
	private DependenciesWindow dependenciesWindow;

	public MainPanel(ShellKBase skb, SPIRITshell shell)
	{
		this.shell = shell;
		knowWindow = new KnowWindow(shell);
		knowWindow.setBounds(0, 0, 360, 500);
		add(knowWindow);
		knowWindow.setVisible(true);
		dependenciesWindow = new DependenciesWindow(shell);
		dependenciesWindow.setBounds(360, 0, 560, 500);
		add(dependenciesWindow);
		dependenciesWindow.setVisible(true);
	}

	/**
	 * Adds a knowledge base to the knowledge window and selects it.
	 * 
	 * @param file	its file
	 */
	public void addNewKnow(ShellKBase skb, File file) throws KBE
	{
		skb.addKnowEditListener(this);
		skb.addKnowSelectionListener(this);
		knowWindow.getTree().addKnowledge(skb, file);
		updateWindows(true);
	}

	/**
	 * id 1 and 3: the knowledge base has a new file; id 2: it is closed.
	 */
	public void knowEdited(KnowEditEvent e)
	{
		ShellKBase skb = (ShellKBase) e.getSource();
		if (e.id == 2)
		{
			knowWindow.getTree().removeKnowledge(skb);
		} else if (e.id == 1 || e.id == 3)
		{
			knowWindow.getTree().getVarTreeRootNode(skb).setFile(e.selectedFile);
			knowWindow.getTree().repaint();
		}
	}

	/**
	 * Shows the current state of the knowledge base in every window.
	 * 
	 * @param rebuilt	true if the structure was rebuilt
	 */
	public void updateWindows(boolean rebuilt)
	{
		knowWindow.getTree().repaint();
		if (rebuilt)
		{
			dependenciesWindow.update();
		}
		dependenciesWindow.repaint();
		if (ruleWindow != null)
		{
			ruleWindow.repaint();
		}
	}

	/** Shows the windows again after a knowledge base was closed or reloaded. */
	public void updateAll()
	{
		updateWindows(true);
		repaint();
	}

	/** The dependencies and structure windows show the selected knowledge base. */
	public void knowSelected(ShellKBase skb)
	{
		dependenciesWindow.setKBase(skb);
	}

	public void knowUnselected(ShellKBase skb)
	{
		dependenciesWindow.setKBase(null);
	}

	public KnowWindow getKnowWindow()
	{
		return knowWindow;
	}

	public RuleWindow getRuleWindow()
	{
		return ruleWindow;
	}

	public DependenciesWindow getDependenciesWindow()
	{
		return dependenciesWindow;
	}

	public void newFunctionWindow(ShellKBase skb)
	{
	}

	/** Feeds the function plots with the entropy of an iteration step. */
	public void iterationStepped(double value)
	{
	}

	/** Tiles the open windows side by side over the desktop. */
	public void arrangeAll()
	{
		JInternalFrame[] frames = getAllFrames();
		int n = 0;
		for (int i = 0; i < frames.length; i++)
		{
			if (frames[i].isVisible())
			{
				n++;
			}
		}
		if (n == 0)
		{
			return;
		}
		int w = getWidth() / n;
		int x = 0;
		for (int i = 0; i < frames.length; i++)
		{
			if (frames[i].isVisible())
			{
				try
				{
					frames[i].setIcon(false);
					frames[i].setMaximum(false);
				} catch (PropertyVetoException e)
				{
				}
				frames[i].setBounds(x, 0, w, getHeight());
				x += w;
			}
		}
	}
}
