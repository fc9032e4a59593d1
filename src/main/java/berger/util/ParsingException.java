package berger.util;

/** Signals an error that occurred during parsing.
 * This is either a normal syntax error/unexpected token, or an 
 * exception caused by some interpreter-generated code (thrown 
 * in a string literal command) 
 * Can/should be used as a base class for ParsingExceptions created
 * in high-level language parsers
 */ 
public class ParsingException extends RuntimeException {
	private static final long serialVersionUID = -5795056019753064022L;
	/**
	 * A free-form tag. The parser itself produces "UNEXPECTED_TOKEN" and "SEMANTIC_ERROR".
	 */
	public final String errortype;
	
	/** creates new ParsingException
	 * @param type Type of error (UNEXPECTED_TOKEN, SEMANTIC_ERROR, ...)
	 * @param message Message
	 */
	public ParsingException(String type, String message) {
		super(message);
		errortype=type;
	}
	
	/**
	 * Keeps the underlying exception, as the parser does when it wraps runtime errors from
	 * semantic actions.
	 */
	public ParsingException(String type, String message, Throwable cause) {
		super(message, cause);
		errortype=type;
	}

}
