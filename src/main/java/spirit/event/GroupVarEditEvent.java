package spirit.event;

import spirit.Variable;
import spirit.shell.structure.LEGTreeNode;

/**
 * A variable added to (id 1) or removed from (id 2) a group of a LEG in the structure window.
 */
public class GroupVarEditEvent
{
	public int id;
	public Variable gVar;
	public LEGTreeNode legNode;

	public GroupVarEditEvent(int id, Variable gVar, LEGTreeNode legNode)
	{
		this.id = id;
		this.gVar = gVar;
		this.legNode = legNode;
	}
}
