package spirit.shell.event;

import java.util.EventListener;

import spirit.shell.structure.LEGTreeNode;

/**
 * Told when a LEG of the structure window gets or loses the selection.
 */
public interface StructureNodeSelectionListener extends EventListener
{
	public void structureNodeSelected(LEGTreeNode legNode);

	public void structureNodeUnselected(LEGTreeNode legNode);
}
