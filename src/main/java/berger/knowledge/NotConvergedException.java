package berger.knowledge;

/**
 * Thrown when an iterative revision finds no solution within its iteration
 * limit, or its numbers degenerate.
 */
public class NotConvergedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * The number of iterations done, or -1 if unknown.
	 */
	public final int iterations;

	public NotConvergedException(String message) {
		this(-1, message);
	}

	public NotConvergedException(int iterations, String message) {
		super(iterations < 0 ? message : message + " (" + iterations + " iterations)");
		this.iterations = iterations;
	}
}
