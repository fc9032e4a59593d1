package spirit.shell.event;

import java.util.EventListener;

/**
 * Gets the transinformation computed for the selected LEG.
 */
public interface TransinformationListener extends EventListener
{
	public void setTransinformation(double value);
}
