package spirit.event;

import spirit.KBE;

/**
 * Told when the evidence has changed or could not be assigned.
 */
public interface EvidenceListener
{
	public void evidenceChanged();

	public void evidenceError(KBE kbe);
}
