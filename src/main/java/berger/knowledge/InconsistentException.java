package berger.knowledge;

/**
 * Thrown when a set of rules is inconsistent, at least with the valuation
 * function it is applied to.
 */
public class InconsistentException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InconsistentException(String message) {
		super(message);
	}

	public InconsistentException(int iteration, String message) {
		super(message + " (iteration " + iteration + ")");
	}
}
