package spirit.shell;

import java.beans.PropertyVetoException;
import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

import spirit.KBE;
import spirit.event.KnowEditEvent;
import spirit.event.KnowEditListener;
import spirit.shell.event.KnowSelectionListener;
import spirit.shell.rule.RuleWindow;
import spirit.shell.structure.StructureWindow;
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
	/** the rule window of each knowledge base; the selected one shows in ruleFrame */
	private HashMap<ShellKBase, RuleWindow> ruleWindows = new HashMap<ShellKBase, RuleWindow>();
	private JInternalFrame ruleFrame = new JInternalFrame("Rules", true, false, true, true);
	private ShellKBase current;
	private Vector<FunctionWindow> functionWindows = new Vector<FunctionWindow>();
	private StructureWindow structureWindow;

	public MainPanel(ShellKBase skb, SPIRITshell shell)
	{
		this.shell = shell;
		knowWindow = new KnowWindow(shell);
		knowWindow.setBounds(0, 0, 360, 500);
		add(knowWindow);
		knowWindow.setVisible(true);
		dependenciesWindow = new DependenciesWindow(shell);
		dependenciesWindow.setBounds(360, 0, 760, 380);
		add(dependenciesWindow);
		dependenciesWindow.setVisible(true);
		structureWindow = new StructureWindow(shell);
		structureWindow.setBounds(360, 380, 760, 280);
		add(structureWindow);
		structureWindow.setVisible(true);
	}

	/**
	 * Adds a knowledge base to the knowledge window and selects it, which shows it in the other
	 * windows.
	 * 
	 * @param file	its file
	 */
	public void addNewKnow(ShellKBase skb, File file) throws KBE
	{
		skb.addKnowEditListener(this);
		RuleWindow rw = new RuleWindow(skb, shell, this);
		rw.setRuleSelectorMouseListener(this);
		rw.build();
		ruleWindows.put(skb, rw);
		skb.addInfoBlock("ruleWindow", rw);
		skb.addKnowSelectionListener(this);
		knowWindow.getTree().addKnowledge(skb, file);
		if (ruleFrame.getParent() == null)
		{
			add(ruleFrame);
			ruleFrame.setVisible(true);
			arrangeAll();
		}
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
			RuleWindow rw = ruleWindows.remove(skb);
			if (rw == ruleWindow)
			{
				ruleFrame.getContentPane().removeAll();
				ruleFrame.repaint();
			}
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
			structureWindow.update();
		}
		dependenciesWindow.repaint();
		if (ruleWindow != null)
		{
			ruleWindow.update(rebuilt);
			ruleWindow.repaint();
		}
	}

	/** Shows the windows again after a knowledge base was closed or reloaded. */
	public void updateAll()
	{
		updateWindows(true);
		repaint();
	}

	/** The dependencies, structure and rule windows show the selected knowledge base. */
	public void knowSelected(ShellKBase skb)
	{
		dependenciesWindow.setKBase(skb);
		current = skb;
		ruleWindow = ruleWindows.get(skb);
		ruleFrame.getContentPane().removeAll();
		if (ruleWindow != null)
		{
			ruleFrame.getContentPane().add(ruleWindow);
		}
		ruleFrame.revalidate();
		ruleFrame.repaint();
		structureWindow.setKBase(skb);
	}

	public void knowUnselected(ShellKBase skb)
	{
		dependenciesWindow.setKBase(null);
		structureWindow.setKBase(null);
	}

	/** Adds a window to the desktop, in front of the others. */
	public void addFrame(JInternalFrame frame)
	{
		frame.setBounds(40 * (getAllFrames().length % 8), 40 * (getAllFrames().length % 8),
		Math.max(400, getWidth() / 2), Math.max(250, getHeight() / 3));
		add(frame);
		frame.setVisible(true);
		frame.toFront();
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

	/** Opens a plot of the entropy over the iteration steps of the knowledge base. */
	public void newFunctionWindow(ShellKBase skb)
	{
		final FunctionWindow w = new FunctionWindow(skb);
		functionWindows.add(w);
		w.addInternalFrameListener(new javax.swing.event.InternalFrameAdapter()
		{
			public void internalFrameClosed(javax.swing.event.InternalFrameEvent e)
			{
				functionWindows.remove(w);
			}
		});
		addFrame(w);
	}

	/**
	 * Feeds the function plots of the selected knowledge base with the entropy of an iteration
	 * step (0 when the step gave none: then the present entropy).
	 */
	public void iterationStepped(double value)
	{
		for (int i = 0; i < functionWindows.size(); i++)
		{
			FunctionWindow w = functionWindows.elementAt(i);
			if (w.getKBase() == current)
			{
				w.addValue(value != 0 ? value : current.getabsEntropy());
			}
		}
	}

	/**
	 * Puts the knowledge window on the left over the full height and stacks the other open
	 * windows on the right.
	 */
	public void arrangeAll()
	{
		Vector<JInternalFrame> frames = new Vector<JInternalFrame>();
		JInternalFrame[] all = getAllFrames();
		for (int i = all.length - 1; i >= 0; i--)
		{
			if (all[i].isVisible() && all[i] != knowWindow)
			{
				frames.add(all[i]);
			}
		}
		// before the desktop is laid out: the frame's size less its bars
		int w = getWidth() > 0 ? getWidth() : Math.max(600, shell.getWidth() - 10);
		int h = getHeight() > 0 ? getHeight() : Math.max(400, shell.getHeight() - 130);
		int left = frames.isEmpty() ? w : Math.min(360, w / 3);
		// the rule window takes the lower half of the right side, the others share the rest
		int ruleHeight = frames.remove(ruleFrame) ? (frames.isEmpty() ? h : h / 2) : 0;
		frames.add(0, knowWindow);
		int n = frames.size() - 1;
		int top = h - ruleHeight;
		for (int i = 0; i < frames.size() + (ruleHeight > 0 ? 1 : 0); i++)
		{
			JInternalFrame frame = i < frames.size() ? frames.elementAt(i) : ruleFrame;
			try
			{
				frame.setIcon(false);
				frame.setMaximum(false);
			} catch (PropertyVetoException e)
			{
			}
			if (frame == ruleFrame)
			{
				frame.setBounds(left, top, w - left, ruleHeight);
			} else if (i == 0)
			{
				frame.setBounds(0, 0, left, h);
			} else
			{
				frame.setBounds(left, (i - 1) * top / n, w - left, top / n);
			}
		}
	}
}
