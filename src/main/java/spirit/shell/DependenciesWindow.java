package spirit.shell;

import java.awt.print.Printable;

import javax.swing.JInternalFrame;

/**
 * Skeleton of the dependencies window (the graph of the variables); the graph issue fills it.
 */
public class DependenciesWindow extends JInternalFrame
{
	private static final long serialVersionUID = 1L;

	/** @return the graph, which prints itself */
	public Printable getGraph()
	{
		return null;
	}
}
