// Stand-in for the host program's exception of the same name.
package edu.cs.ai.kreator.exceptions;

public class InvalidLanguageExpressionException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidLanguageExpressionException(String message) {
		super(message);
	}
}
