// Stand-in for the host program's syntax kit base: only the lexer that colours a model's text.
// It does not extend jsyntaxpane.DefaultSyntaxKit, whose static setup needs a display.
package jsyntaxpane.syntaxkits;

import jsyntaxpane.Lexer;

public class KreatorSyntaxKit {

	private final Lexer lexer;

	public KreatorSyntaxKit(Lexer lexer) {
		this.lexer = lexer;
	}

	public Lexer getLexer() {
		return lexer;
	}
}
