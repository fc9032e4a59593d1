package spirit.event;

/**
 * Told when the knowledge base's probabilities have changed.
 */
public interface ProbListener
{
	public void probsChanged();
}
