package spirit.event;

/**
 * Told when a shell option (ids 1 to 7) has changed.
 */
public interface OptionsListener
{
	public void optionChanged(int optionID);
}
