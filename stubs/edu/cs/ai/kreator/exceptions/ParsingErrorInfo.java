// Stand-in for the host program's parsing error description: the kinds of parsing errors.
package edu.cs.ai.kreator.exceptions;

public class ParsingErrorInfo {

	public enum ErrorType {
		LEXICAL, SYNTAX, SEMANTIC
	}
}
