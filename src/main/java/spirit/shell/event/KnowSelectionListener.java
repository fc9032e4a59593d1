package spirit.shell.event;

import java.util.EventListener;

import spirit.shell.ShellKBase;

/**
 * Told when a loaded knowledge base gets or loses the selection.
 */
public interface KnowSelectionListener extends EventListener
{
	public void knowSelected(ShellKBase skb);

	public void knowUnselected(ShellKBase skb);
}
