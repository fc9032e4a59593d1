package berger.knowledge;

/**
 * Thrown when a set of rules is inconsistent, at least with the valuation
 * function it is applied to.
 */
public class InconsistentException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * The iteration in which the inconsistency was found, or -1 if unknown.
	 */
	public final int iteration;

	public InconsistentException(String message) {
		this(-1, message);
	}

	public InconsistentException(int iteration, String message) {
		super(iteration < 0 ? message : message + " (iteration " + iteration + ")");
		this.iteration = iteration;
	}
}
