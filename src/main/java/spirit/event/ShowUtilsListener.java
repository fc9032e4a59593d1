package spirit.event;

/**
 * Told when utilities are shown or hidden.
 */
public interface ShowUtilsListener
{
	public void showUtilsChanged();
}
