// Stand-in for the host program's exception of the same name.
package edu.cs.ai.kreator.exceptions;

public class WriteProtectionException extends Exception {

	private static final long serialVersionUID = 1L;

	public WriteProtectionException(String message) {
		super(message);
	}
}
