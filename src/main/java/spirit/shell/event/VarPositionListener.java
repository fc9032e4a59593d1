package spirit.shell.event;

import java.util.EventListener;

import spirit.Variable;

/**
 * Told when a variable moves in the dependency graph or the graph size changes.
 */
public interface VarPositionListener extends EventListener
{
	public void varPositionChanged(Variable var, double x, double y);

	public void varGraphSizeChanged(double width, double height);
}
