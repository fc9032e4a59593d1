// Stand-in for the host program's exception of the same name.
package edu.cs.ai.kreator.exceptions.runtime;

public class AbortedExecutionException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
