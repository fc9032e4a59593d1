package spirit.event;

/**
 * Told when a variable is added to or removed from a group of the structure window.
 */
public interface GroupVarEditListener
{
	public void gVarEdited(GroupVarEditEvent e);
}
