package spirit.event;

/**
 * Told when the knowledge base as a whole is edited: file set, closed, saved as.
 */
public interface KnowEditListener
{
	public void knowEdited(KnowEditEvent e);
}
