package spirit.event;

/**
 * Told when variables or their values are edited.
 */
public interface VarEditListener
{
	public void varEdited(VarEditEvent e);
}
