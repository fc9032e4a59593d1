package spirit.shell.event;

import java.util.EventListener;

import spirit.Variable;

/**
 * Told when the selected variable or value changes; value index -1 means the variable itself.
 */
public interface VarSelectionListener extends EventListener
{
	public void varSelected(Variable var, int valueIndex);

	public void varUnselected(Variable var, int valueIndex);
}
