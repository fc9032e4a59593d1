/*
 * Reads the shell input one character at a time with a hand-written state machine and, for each
 * token it recognises, hands a pattern action name and the token text to
 * Commands.executeLexerCommand. A single nextToken call keeps scanning while that call returns
 * null, so one call can pass over several tokens before returning a result. The position and line
 * fields carry over between calls, so each call resumes where the previous one stopped.
 */
package berger.ui;

import berger.util.Commands;
import berger.util.Lexer;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The lexer used in this shell, representing a 
 * fraction of a complete regular language!
 */
public class ShellLexer implements Lexer {

	/**
	 * Index of the next character to read. Every state that ends a token without consuming its
	 * last look-ahead character steps this back by one.
	 */
	int position; // Current position.
	/**
	 * Counted only when state 0 reads a newline. A newline inside a string literal is never
	 * counted, while a comment stops before its newline so that newline is counted on the next
	 * call.
	 */
	int line = 0; // Current line.
	CharSequence input; // The input to be parsed.
	
	/**
	 * Each character here is a complete token. '-', '=', '/' and '.' are left out because each can
	 * begin a longer token.
	 */
	static final String singleCharTokens = "+*^(),;:[]<{}|!&";
	static final String whiteSpace =" \r\t";
	/**
	 * Identifier-shaped text found in this set is reported as quoteToken rather than
	 * identifierToken.
	 */
	static final Set<String> shell_keywords = new HashSet<String>(Arrays.asList(
			"var", "in",	"exit", "default",
			"or","and", "not", "->",
			"-","+","*","/","^",
			"(",")",",",";",
			"[","]","{","}",
			"=","|","=>","<=>",
			"true", "True", "false", "False", "TRUE", "FALSE",
			"&","!"
			));
	
	public ShellLexer(CharSequence input){
		this.input = input;
		this.position = 0;
	}

	public Object nextToken(Commands com) throws IOException {		
				
		Object returntoken = null; 

		while(returntoken==null){

			// Start of the current token; the token text is cut from here to position.
			int oldPos = position;					
			
			String patternAction = null;
			String tokenText = null;
			
			char actChar = 0;
			
			// Any negative state ends the inner loop; every terminating branch also sets
			// patternAction.
			int state = 0;
			
			while( state >= 0 ){
				
				// Reading up to the position makes the length known when the input ends here.
				input.subSequence(position, position);
				// Past the end, the character 0 stands for end of input. Position is advanced all
				// the same, so that a state stepping back over it ends where the input ends.
				if(position<input.length()){
					actChar = input.charAt(position++);
				}else{
					actChar = 0; position++;
				}
					
			 	switch( state ) 
		 		{
		 		case 0:
		 			if(actChar=='\n'){
		 				++line;
		 			}
		 			if(singleCharTokens.indexOf(actChar)!=-1){
		 				state = -1; patternAction = "quoteToken"; break;
		 			}else if(actChar=='-'){
		 				state = 1; break;
		 			}else if(Character.isLetter(actChar)||actChar=='_'){
		 				state = 2; break;
		 			}else if(actChar>='1'&&actChar<='9'){
		 				state = 3; break;
		 			}else if(actChar==0){
		 				// Stepping back leaves position at the input length, so every later call
		 				// returns endOfInput again.
		 				state = -1; patternAction = "endOfInput"; --position; break;
		 			}else if(actChar=='.'){
		 				// A leading '.' gives a double such as ".5", or the single token "."
		 				// otherwise.
		 				state = 4; break;
		 			}else if(actChar=='0'){
		 				state = 41; break;
		 			}else if(actChar=='/'){
		 				// A second '/' starts a comment running to the end of the line; a lone '/'
		 				// is its own token.
		 				state = 61; break;
		 			}else if(actChar=='#'){
		 				state = 6; break;
		 			}else if(actChar=='='){
		 				state = 8; break;
		 			}else if(actChar=='"'){
		 				state = 7; break;
		 			}else if(actChar=='\n'){
		 				state = -1; patternAction = "whiteSpaceToken"; break;
		 			}else if(whiteSpace.indexOf(actChar)!=-1){
		 				state = 5; break;
		 			}else{
		 				state = -1; patternAction = "invalidToken"; break;
		 			}
		 
		 		// The '>' is kept to form "->"; otherwise it is pushed back and "-" stands alone.
		 		case 1:
		 			if(actChar=='>'){
		 				state = -1; patternAction = "quoteToken"; break;
		 			}else{
		 				state = -1; patternAction = "quoteToken"; 
		 				--position; break;
		 			}
		 			
		 		case 2:
		 			if(Character.isLetter(actChar)||actChar=='_'||(actChar>='0'&&actChar<='9')) {break;}
		 			// The character that ended the identifier is pushed back before the text is
		 			// cut, so the text holds letters, digits and '_' only.
		 			state = -1;	--position;
		 			
		 			tokenText = input.subSequence(oldPos, position).toString();
		 			patternAction = shell_keywords.contains(tokenText)?
		 					"quoteToken": "identifierToken";
		 			
		 			break;
		 			
		 		// Trace of "12.5e-3": '1' to state 3, '2' stays, '.' to 31, '5' stays, 'e' to 32,
		 		// '-' to 33, '3' stays, and the end of input gives doubleToken "12.5e-3".
		 		case 3:
		 			if(actChar=='.'){
		 				state = 31; break;		 						 				
		 			}else if(actChar=='e'||actChar=='E'){
		 				state = 32; break;
		 			}else if(actChar>='0'&&actChar<='9'){
		 				 break; // consume
		 			}else{
		 				patternAction = "integerToken"; --position; state = -1; break;
		 			}
		 			
		 		case 4:
		 			if(actChar>='0'&&actChar<='9'){
		 				state = 31; break;
		 			}else{
		 				state = -1; patternAction = "quoteToken"; 
		 				--position; break;
		 			}
		 			
						case 5:
		 			if(whiteSpace.indexOf(actChar)!=-1){
		 				 break; // consume
		 			}else{
		 				--position; state = -1; patternAction = "whiteSpaceToken"; break;
		 			}

		 		// A comment ends before its newline or the end of input, and is reported as
		 		// whitespace.
		 		case 6:
		 			if(actChar=='\n'||actChar==0){
		 				--position; state=-1; patternAction = "whiteSpaceToken";
		 				break;
		 			}else{
		 				break;
		 			}
		 			
		 		// The token text keeps both quotes and any backslash escapes unchanged.
		 		case 7:
		 			if(actChar=='"'){
		 				state=-1; patternAction = "stringToken"; 
		 			}if(actChar=='\\'){
		 				state=71; 
		 			}else if(actChar==0){
		 				// no closing quote before the end of input
		 				state=-1; patternAction = "invalidToken"; --position;
		 			}
		 			break;
		 			
		 		// The character after a backslash is always consumed, so an escaped quote never
		 		// closes the string. An unknown escape is only reported on stderr.
		 		case 71:
		 			if("nrt\\0\"\n".indexOf(actChar)!=-1){
		 				state=7; 
		 			}else if(actChar==0){
		 				// the end of input is left to state 7
		 				state=7; --position;
		 			}else{
		 				state=7; 
		 				System.err.println("Unknown escape sequence \\"+actChar);
		 			}
		 			break;
		 			
		 		case 8:
		 			if(actChar=='>'){
		 				state=-1; patternAction = "quoteToken"; break;
		 			}else{
		 				state=-1; --position; patternAction = "quoteToken"; break;
		 			}
		 			
		 		case 31:
		 			if(actChar=='e' || actChar=='E'){
		 				state = 32; break;
		 			}else if(actChar>='0'&&actChar<='9'){
		 				 break; // consume
		 			}else{
		 				patternAction = "doubleToken"; --position; state = -1; break;
		 			}
		 			
		 		// The exponent must begin with a sign or a digit; "1ex" gives invalidToken with
		 		// the text "1e".
		 		case 32:
		 			if(actChar=='+'||actChar=='-'||(actChar>='0'&&actChar<='9')){
		 				 state = 33; break; // consume
		 			}else{
		 				state = -1; patternAction = "invalidToken"; --position; break;
		 			}
		 						 	
		 		case 33:
		 			if(actChar>='0'&&actChar<='9'){
		 				 break; // consume
		 			}else{
		 				state = -1; patternAction = "doubleToken"; --position; break;
		 			}		
		 			
		 		case 41:
		 			if(actChar=='.'){
		 				state = 31; break;
		 			}else if(actChar=='e'||actChar=='E'){
		 				state = 32; break;
		 			}else{
		 				state = -1; patternAction = "integerToken"; --position; break;
		 			}
		 			
		 		case 61:
		 			if(actChar=='/'){
		 				state = 6; break;
		 						 						 				
		 			}else{
		 				--position; state = -1; patternAction = "quoteToken"; break;
		 			}
		 			
		 		default:
		 		}
			}
			
			// Identifiers already cut their text; every other token is cut here.
			if(tokenText==null)
				tokenText = input.subSequence(oldPos, position).toString();
			returntoken = com.executeLexerCommand(patternAction, tokenText);
		}
		
		return returntoken;
	}

	/**
	 * Returns the current line.
	 */
	public int getCurrentLine(){
		return line;
	}	
}
