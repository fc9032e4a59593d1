package berger.knowledge;

/**
 * Thrown when an iterative revision finds no solution within its iteration
 * limit, or its numbers degenerate.
 */
public class NotConvergedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NotConvergedException(String message) {
		super(message);
	}

	public NotConvergedException(int iterations, String message) {
		super(message + " (" + iterations + " iterations)");
	}
}
