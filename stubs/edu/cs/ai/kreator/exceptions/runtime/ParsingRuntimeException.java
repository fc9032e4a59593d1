// Stand-in for the host program's parsing exception: a message with its place in the input.
package edu.cs.ai.kreator.exceptions.runtime;

import edu.cs.ai.kreator.exceptions.ParsingErrorInfo;

public class ParsingRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int line;
	private final int position;

	public ParsingRuntimeException(int line, int position, String message, ParsingErrorInfo.ErrorType type) {
		super(line + ":" + position + ": " + message);
		this.line = line;
		this.position = position;
	}

	public int getLine() {
		return line;
	}

	public int getPosition() {
		return position;
	}
}
