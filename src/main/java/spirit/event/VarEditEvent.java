package spirit.event;

import java.util.EventObject;

import spirit.Variable;

/**
 * An edit of a variable. Ids: 1 value added, 2 value edited, 3 value deleted, 4 variable added,
 * 5 variable deleted, 6 variable edited, 7 utility changed, 8 variable moved (to toIndex).
 */
public class VarEditEvent extends EventObject
{
	private static final long serialVersionUID=1L;

	public int id;
	public Variable var;
	public int valueIndex;
	public int toIndex;

	public VarEditEvent(Object source,int id,Variable var,int valueIndex,int toIndex)
	{
		super(source);
		this.id=id;
		this.var=var;
		this.valueIndex=valueIndex;
		this.toIndex=toIndex;
	}
}
