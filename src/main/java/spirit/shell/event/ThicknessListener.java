package spirit.shell.event;

import java.util.EventListener;

/**
 * Follows the computation of the edge thicknesses of the dependency graph.
 */
public interface ThicknessListener extends EventListener
{
	public void thicknessStarted();

	/**
	 * One pair of variables is done; min, max and mean so far and this pair's thickness t.
	 */
	public void thicknessStepped(int varIndex0, int varIndex1, double min, double max,
	double mean, double t);

	public void thicknessFinished();
}
