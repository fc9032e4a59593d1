package spirit.event;

import spirit.KBE;

/**
 * Told about the progress of a maximum-entropy iteration.
 */
public interface IterationListener
{
	public void iterationError(OutOfMemoryError error);

	public void iterationError(KBE kbe);

	public void iterationInterrupted();

	public void iterationStepped();

	public void iterationTerminated(long duration);
}
