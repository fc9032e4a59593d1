package berger.util;

/** semantic actions to be executed by our Parser ...
 */
public interface Commands {
	
	/** execute the given command.
	 * 
	 * @param command - the descriptor of the command
	 * @param c - the current interpreter context
	 */
	void execute(String command, InterpreterContext c);
	
	/** execute the exception handler that was specified in
	 * the grammar file. The method returns the grammar's
	 * name for the symbol into which this exception
	 * wants to be reduced
	 * @param handler the name of the handler procedure
	 * @param c The interpreter context
	 * @param x The exception object that caused the jump to the handler
	 * @return the activator for the next parser procedure,
	 * going to which should be suficient to handle x
	 */
	String executeExceptionHandler(String handler, InterpreterContext c, ParsingException x);

	/** called when the lexer runs into a command character
	 * like "@"
	 * @param command the character/string that indicates the command
	 * to be executed
	 * @param startString the string that the lexer has read until now
	 * starting at (and including) the command character. For inputsequence "bl @TEST asdf",
	 * for example, this would be "@TEST "
	 * @return - null if the lexer is to continue reading into the token prompted
	 *         by this command
	 */
	Object executeLexerCommand(String command, String startString);

}
