package berger.util;

import java.io.IOException;

/**
 * Provides the low-level tokens for the parser.
 * Gets called from within the parser ...
 * 
 */
public interface Lexer {
	
	/** read and block until next token is available
	 *     Exceptions that signal syntax errors should be thrown
	 *     
	 * @return an Object[] if the token object consists of multiple
	 * 		subtokens (i.e. <token,content>)
	 * 		a String object containing the token otherwise
	 * 		null at the end of input
	 * 
	 * @param c - the command namespace, used for executing lexer commands
	 */
	public abstract Object nextToken(Commands c) throws IOException;


}
