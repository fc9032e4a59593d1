package berger.ui;

import berger.util.InterpreterContext;
import berger.util.Parser;
import berger.util.ReaderCharSequence;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;

public class ShellMain {
	
	static Charset encoding;
	static PrintWriter out;
	static PrintWriter err;

	/**
	 * Start the command line shell.
	 * 
	 * @param args
	 *            Command line option arguments.
	 * @throws IOException 
	 */
	public static void main(String[] args) throws IOException {

		encoding = Charset.forName("UTF-8");
		if(encoding==null){
			encoding = Charset.defaultCharset();
			System.out.println("Unable to use charset UTF-8, fall back to "+encoding.displayName());
		}
		
		// Autoflush is on, so each println appears at once. These writers use the platform default
		// charset, not encoding.
		out = new PrintWriter(new OutputStreamWriter(System.out), true);
		err = new PrintWriter(new OutputStreamWriter(System.err), true);
		
		// Instantiate a lexer
		ShellLexer lex = new ShellLexer(new ReaderCharSequence(new BufferedReader(new InputStreamReader(System.in)), 0, false));
		
		// Global context
		InterpreterContext context = new InterpreterContext();
		
		// Semantic actions for the parser
		ShellCommands com = new ShellCommands();
		
		// Load the parser table
		InputStream grammar = ShellMain.class.getResourceAsStream("parser");
		
		// Instantiate the parser
		Parser parser = new Parser(new BufferedReader(new InputStreamReader(grammar, encoding)));
		
		/* Transfer all references to give the parsing
		 * functions access to all bookkeeping information  */
		ShellCommands.parser = parser;
		// Both references must be set before parse() starts, since the semantic actions reach the
		// parser and lexer through them.
		com.lexer = lex;
		
		long mem = Runtime.getRuntime().maxMemory();
		// Warns when the JVM may use fewer than 100,000,000 bytes.
		if(mem<100000000){
			out.println("Warning: Only "+mem+" bytes of memory available.");
		}
		
		out.println("Type 'help;<enter>' for help.");
		
		// A RuntimeException ends the session after its stack trace is printed.
		try{
			/* Start interpreting mode! */
			parser.parse(lex, context, com);		
		}catch(RuntimeException x){
			System.err.println("Exit.");
			x.printStackTrace();
		}
		
		
	}

}
