package spirit.shell.event;

import java.util.EventListener;

import spirit.Variable;

/**
 * Told when a variable is to be added to group A or B of the structure window.
 */
public interface GroupSelectionListener extends EventListener
{
	public void addNodeToGroupA(Variable var);

	public void addNodeToGroupB(Variable var);
}
